/*
 * Binds rows for a followed-users or followers list: each row shows an avatar, a name and medal
 * line, and a follow button drawn from the item's follow state. Tapping a row opens that user's
 * detail page. Refresh and load-more events from the base adapter go to an optional
 * RefreshListener and are dropped when it is null.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.social.FollowImageClickListener;
import app.social.StateImageBinder;
import cn.galvivo.modules.main.model.bean.UserListItem;
import cn.galvivo.modules.main.ui.views.NameMedalView;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.ui.view.v4.XBaseViewHolder;

import cn.galvivo.R;

/**
 * 被关注和粉丝列表
 */

public class UserFollowListAdapter extends BaseItemAdapter<UserListItem, UserFollowListAdapter.ViewHolder> {

    /**
     * Returned by getContext, which the follow button casts to Activity, so it must be an Activity
     * when follow buttons are bound.
     */
    public Context context;
    public RefreshListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.follow_follower_item;
    }

    @Override
    public Context getContext() {
        return context;
    }

    public UserFollowListAdapter(Context context, RefreshListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder createHolder(View itemView, boolean isItem) {
        return new ViewHolder(itemView, isItem);
    }


    @Override
    public void bindItem(final ViewHolder holder, int position, final UserListItem item, int type) {
        // item.id is a string and is parsed here, and again for the follow button and detail page;
        // a non-numeric id throws NumberFormatException.
        holder.headIcon.setUserIcon(Integer.parseInt(item.id), item.icon_url, item.vip);

        holder.nameMedal.bindLiveFields(item.name, item.gender, null, item.summary, item.intimacy);
        // The time view is always hidden in this list.
        holder.timeView.setVisibility(View.GONE);
        // The click listener is attached only when bindFollowImage returns true for this follow
        // state.
        if (StateImageBinder.bindFollowImage(item.follow_state, holder.followButton, Integer.parseInt(item.id))) {
            // The context cast throws ClassCastException if the adapter was built with a
            // non-Activity context.
            FollowImageClickListener mFollowImageClickListener = new FollowImageClickListener((Activity) getContext(), item, holder.followButton, null);
            holder.followButton.setOnClickListener(mFollowImageClickListener);
        }
    }

    @Override
    public void onItemClick(View v, UserListItem item) {
        UserDetailActivity.Companion.start(context, Integer.parseInt(item.id));
    }

    @Override
    public void onRefresh(boolean isRefresh) {
        // A null listener makes refresh a no-op.
        if (listener != null)
            listener.onRefresh(isRefresh);
    }

    @Override
    public void onLoadMore(boolean isCompleteLoad) {
        if (listener != null)
            listener.onLoadMore(isCompleteLoad);
    }

    public class ViewHolder extends XBaseViewHolder {
        public HeadIconView headIcon;
        public NameMedalView nameMedal;
        public ImageView followButton;
        public TextView timeView;

        public ViewHolder(View itemView, boolean isItem) {
            super(itemView, isItem);
            // Non-item views, such as the base adapter's extra rows, skip the lookups and leave
            // all four fields null.
            if (isItem) {
                headIcon = itemView.findViewById(R.id.iv_head_icon);
                nameMedal = itemView.findViewById(R.id.medal_name_view);
                followButton = itemView.findViewById(R.id.btn_follow);
                timeView = itemView.findViewById(R.id.time);
            }
        }
    }

    public interface RefreshListener {
        void onLoadMore(boolean isComplete);
        void onRefresh(boolean isRefresh);
    }
}
