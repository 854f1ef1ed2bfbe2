/*
 * Lists a post bar's members in a RecyclerView, binding each User's avatar, name with medal, rank
 * badge, video and work counts, follow button and overflow menu button. Whether the menu button
 * appears depends on both the post bar's rank and the member's rank. Tapping it opens an action
 * popup, and the chosen item runs runMemberAction: an AsyncTask that calls one PostApi endpoint
 * off the main thread. On success it changes the member's rank, removes the member or finishes the
 * host, then refreshes the whole list. The context is cast to Activity in several places, so the
 * adapter needs an Activity context.
 */
package cn.galvivo.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.social.FollowImageClickListener;
import app.social.StateImageBinder;
import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.ui.views.NameMedalView;
import cn.galvivo.net.PostApi;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.view.ActionMenuPopup;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import popup.PopItem;

public class PostMemberListAdapter
        extends BaseRecyclerAdapter<PostMemberListAdapter.ViewHolder> {

    public Context context;
    /**
     * setMembers replaces this reference, and runMemberAction removes banned members from this
     * same list.
     */
    public List<User> members = new ArrayList<>();
    /**
     * Its rank controls the menu button in u, and its server id is sent with every PostApi call.
     */
    public PostBar postBar;

    public PostMemberListAdapter(Context context, PostBar postBar) {
        this.context = context;
        this.postBar = postBar;
    }

    /**
     * Wraps the view with isItem false, so no child views are looked up and every holder field
     * stays null.
     */
    @Override
    public ViewHolder p(View itemView) {
        return new ViewHolder(itemView, false);
    }

    /**
     * The item count is the size of the member list.
     */
    @Override
    public int l() {
        return members.size();
    }

    /**
     * Stores the caller's list itself, so later removals in runMemberAction also change the
     * caller's list.
     */
    public void setMembers(List<User> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    /**
     * Binds the member at the given position, and only position 0 shows the top divider.
     */
    @Override
    public void u(ViewHolder holder, int position, boolean isItem) {
        final User user = members.get(position);

        if (position == 0) {
            holder.topDivider.setVisibility(View.VISIBLE);
        } else {
            holder.topDivider.setVisibility(View.GONE);
        }
        holder.headIcon.setUserIcon(user.getUserId(), user.getIconUrl(), user.getVip());
        holder.nameMedal.setUser(user);

        // The badge's left margin is the name width plus 4dp, which places it just after the name.
        // For example, a 120px name where 4dp is 12px puts the badge at 132px.
        int nameWidth = holder.nameMedal.getNameWidth();
        if ("30".equals(user.getRank())) {
            holder.rankBadge.setVisibility(View.VISIBLE);
            holder.rankBadge.setImageResource(R.mipmap.icon_invite);
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) holder.rankBadge.getLayoutParams();
            layout.leftMargin = nameWidth + AppUtil.dp2px(4.0F);
            holder.rankBadge.setLayoutParams(layout);
        } else if ("20".equals(user.getRank())) {
            holder.rankBadge.setVisibility(View.VISIBLE);
            holder.rankBadge.setImageResource(R.mipmap.iv_manager_bg_small);
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) holder.rankBadge.getLayoutParams();
            layout.leftMargin = nameWidth + AppUtil.dp2px(4.0F);
            holder.rankBadge.setLayoutParams(layout);
        } else {
            // For any other member rank the badge is hidden. The block below then overrides the
            // menu visibility set here.
            holder.rankBadge.setVisibility(View.GONE);
            holder.menuButton.setVisibility(View.VISIBLE);
        }

        // The menu stays hidden unless the post bar rank is "30" or "20". With such a rank it
        // shows for members whose rank is neither value. Among members ranked "30" or "20" it
        // shows only when the post bar is "30" and the member is "20"; for example, post bar "20"
        // with member "20" hides it.
        if ("30".equals(postBar.getRank()) || "20".equals(postBar.getRank())) {
            if ("30".equals(user.getRank()) || "20".equals(user.getRank())) {
                if ("30".equals(postBar.getRank()) && "20".equals(user.getRank())) {
                    holder.menuButton.setVisibility(View.VISIBLE);
                } else {
                    holder.menuButton.setVisibility(View.GONE);
                }
            } else {
                holder.menuButton.setVisibility(View.VISIBLE);
            }
        } else {
            holder.menuButton.setVisibility(View.GONE);
        }
        // getVideosCount and getScenesCount must be non-null, since toString is called on their
        // results.
        holder.videosCount.setText(context.getString(R.string.prefix_user_video_count) + user.getVideosCount().toString());
        holder.scenesCount.setText(context.getString(R.string.prefix_work_list) + user.getScenesCount().toString());

        // The follow click handler is attached only when bindFollowImage returns true for this
        // user's follow state, and that handler casts the context to Activity.
        if (StateImageBinder.bindFollowImage(user.getFollowState(),
                holder.followButton, user.getUserId())) {
            holder.followButton.setOnClickListener(new FollowImageClickListener((Activity) context, user, holder.followButton, "post_member"));
        }

        // A new listener is created on each bind and captures this row's user, so the menu acts on
        // the member currently shown.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                showActionMenu(user, holder.menuButton);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Inflates the member row and marks the holder as an item, so its child views are looked up.
     */
    @Override
    public ViewHolder v(ViewGroup parent, int viewType, boolean isItem) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_post_member, parent, false);
        return new ViewHolder(itemView, true);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View topDivider;
        public HeadIconView headIcon;
        public NameMedalView nameMedal;
        public ImageView rankBadge;
        public TextView videosCount;
        public TextView scenesCount;
        public ImageView followButton;
        public ImageView menuButton;

        /**
         * Child views are found only when isItem is true.
         */
        public ViewHolder(final View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                topDivider = itemView.findViewById(R.id.div_top);
                headIcon = (HeadIconView) itemView.findViewById(R.id.iv_user_icon);
                nameMedal = (NameMedalView) itemView.findViewById(R.id.nm_view);
                rankBadge = (ImageView) itemView.findViewById(R.id.riv_bage);
                videosCount = (TextView) itemView.findViewById(R.id.tv_com_cnts);
                scenesCount = (TextView) itemView.findViewById(R.id.tv_cnts);
                followButton = (ImageView) itemView.findViewById(R.id.iv_follow);
                menuButton = (ImageView) itemView.findViewById(R.id.iv_more_menu);
            }
        }
    }

    /**
     * Rank "20" members get cancel_admin and all others get set_admin; every member also gets
     * remove_post and change_top_right. The chosen item's key is passed unchanged to
     * runMemberAction, so these keys must match the tags it tests.
     */
    public final void showActionMenu(final User user, final ImageView anchor) {
        List<PopItem> actions = new ArrayList<PopItem>();
        if ("20".equals(user.getRank())) {
            actions.add(new PopItem("cancel_admin", context.getString(R.string.cancel_admin)));
        } else {
            actions.add(new PopItem("set_admin", context.getString(R.string.set_admin)));
        }
        actions.add(new PopItem("remove_post", context.getString(R.string.action_delete)));
        actions.add(new PopItem("change_top_right", context.getString(R.string.change_top_right)));
        ActionMenuPopup menuPopup = new ActionMenuPopup(context, actions, new ActionMenuPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(PopItem item) {
                runMemberAction(user, item.getKey());
            }
        });
        // Drops the popup down at the anchor's end edge, shifted 3dp and 5dp by the negative
        // offsets.
        menuPopup.showAsDropDown(anchor, -AppUtil.dp2px(3.0F), -AppUtil.dp2px(5.0F), Gravity.END);
    }

    /**
     * Maps the tag to one PostApi call and encodes the outcome: 1 for demote, 3 for approve, 2 for
     * ban, 4 for transfer, and -1 for a failed call or an unknown tag. onPostExecute applies the
     * code on the main thread.
     */
    public final void runMemberAction(final User user, final String tag) {
        new AsyncTask<String, String, Integer>() {
            public Dialog progressDialog;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressDialog = AppUtil.showProgressDialog(context, context.getString(R.string.processing_wait));
            }

            @Override
            public Integer doInBackground(String... params) {
                AppUtil.safeDismiss(progressDialog);

                if ("cancel_admin".equals(tag)) {
                    return PostApi.demoteAdmin(postBar.getIdInServer(), user.getUserId()) ? 1 : -1;
                } else if ("set_admin".equals(tag)) {
                    return PostApi.approveAdmin(postBar.getIdInServer(), user.getUserId()) ? 3 : -1;
                } else if ("remove_post".equals(tag)) {
                    return PostApi.banMember(postBar.getIdInServer(), user.getUserId()) ? 2 : -1;
                } else if ("change_top_right".equals(tag)) {
                    return PostApi.transferPost(postBar.getIdInServer(), user.getUserId()) ? 4 : -1;
                }
                return -1;
            }

            @Override
            public void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Code 1 sets the member's rank to "10", 2 removes the member from the list, 3
                // sets rank "20", and 4 sets RESULT_OK and finishes the host Activity. Any other
                // code shows a network error toast.
                if (result == 1) {
                    user.setRank("10");
                } else if (result == 2) {
                    members.remove(user);
                } else if (result == 3) {
                    user.setRank("20");
                } else if (result == 4) {
                    ((Activity)context).setResult(Activity.RESULT_OK);
                    ((Activity)context).finish();
                } else {
                    ToastUtil.showShortToast(context, MyApplication.getToString(R.string.network_error));
                }
                // Refreshes the whole list after every outcome, because rank changes alter badge
                // and menu visibility and a removal changes the item count.
                PostMemberListAdapter.this.notifyDataSetChanged();
            }
        }.execute();
    }
}
