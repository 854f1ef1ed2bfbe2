/*
 * A header view listing recommended users, each row with a follow button. BigItemListener gives
 * the adapter its row layout and binds each UserFollowItem. In deleteMode, a tap on the follow
 * button calls follow, which sends the host user, the tapped user and the ids of the other listed
 * rows to the recommendFollow endpoint. handleFollowResult stores the new follow state on the row
 * and rebinds it. After 500 ms it removes that row and inserts the returned replacement user at
 * the same index, or hides the list once it is empty. hostUserId and deleteMode are only read
 * here, at follow and bind time; nothing in the class sets them.
 */
package cn.galvivo.modules.main.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.model.bean.RecommendFollowBody;
import cn.galvivo.modules.main.model.bean.RecommendUser;
import cn.galvivo.modules.main.model.bean.UserFollowItem;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.v4.BaseRecyclerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.kwad.sdk.R;

import java.util.ArrayList;

import api.ApiClient;
import app.social.FollowImageClickListener;
import app.social.StateImageBinder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserFollowListHeadViewBig extends LinearLayout {
    public Context context;
    public BaseRecyclerView<UserFollowItem, ViewHolder> recyclerView;
    public RelativeLayout emptyContainer;
    public TextView titleView;
    public TextView followCountView;
    public LayoutInflater inflater;
    public Dialog progressDialog;
    /**
     * Sent as host_user_id in every follow request; it stays null unless a caller assigns it.
     */
    public String hostUserId;
    public BigItemListener itemListener;
    /**
     * Read when a row is bound. True sends follow-button taps to follow, and false sends them to
     * FollowImageClickListener, so a change only affects rows bound afterwards.
     */
    public boolean deleteMode;

    public UserFollowListHeadViewBig(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserFollowListHeadViewBig(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public void setFollowCountText(String text) {
        followCountView.setText(text);
    }

    public class BigItemListener implements BaseRecyclerView.AdapterCallback<UserFollowItem, ViewHolder> {
        @Override
        public int getLayoutId() {
            return 2131560749;
        }

        @Override
        public ViewHolder createViewHolder(View itemView) {
            return new ViewHolder(itemView);
        }

        @Override
        public void bindViewHolder(ViewHolder viewHolder, int position, final UserFollowItem item, int viewType) {
            // A null or empty id binds the avatar as user 0. Any other id must parse as an int, or
            // parseInt throws NumberFormatException.
            viewHolder.avatarView.bind(ValidationUtils.isStringNotEmpty(item.id) ? Integer.parseInt(item.id) : 0, item.icon_url, item.vip);

            viewHolder.nameView.bindLiveName(item.name, item.gender, item.summary);
            // 隐藏时间
            viewHolder.timeView.setVisibility(GONE);
            // The result of bindFollowImage decides whether the button gets a click handler at
            // all. When it returns false the handler is cleared, so a recycled holder does not
            // keep the previous row's listener.
            if (StateImageBinder.bindFollowImage(item.follow_state, viewHolder.followButton, ValidationUtils.isStringNotEmpty(item.id) ? Integer.parseInt(item.id) : 0)) {
                if (deleteMode) {
                    viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isDelete is set when the follow response arrives, and from then on
                            // taps on this row do nothing.
                            if (!item.isDelete)
                                follow(item);
                        }
                    });
                } else {
                    FollowImageClickListener listener = new FollowImageClickListener((Activity) getContext(), item, viewHolder.followButton, "recommend_follow_user");
                    viewHolder.followButton.setOnClickListener(listener);
                }
            } else {
                viewHolder.followButton.setOnClickListener(null);
            }
        }

        @Override
        public void onItemClick(View view, UserFollowItem data) {
            if (data != null && data.id != null)
                UserDetailActivity.Companion.start(context, Integer.parseInt(data.id));
        }
    }

    /**
     * Holds the four views of one row, looked up once when the holder is created so that binding
     * does not search the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public HeadIconView avatarView;
        public NameMedalView nameView;
        public TextView timeView;
        public ImageView followButton;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.name);
            followButton = itemView.findViewById(R.id.follow_icon);
            timeView = itemView.findViewById(R.id.time);
        }
    }

    /**
     * Runs from the constructor, so these fields are ready before any setter or callback is used.
     * The layout is attached to this view, and registering itemListener lets the recycler view
     * create and bind rows through it.
     */
    public final void initViews() {
        inflater = LayoutInflater.from(context);
        View v = inflater.inflate(2131560877, this, true);
        recyclerView = v.findViewById(R.id.recycler_view);
        titleView = v.findViewById(R.id.title);
        followCountView = v.findViewById(R.id.follow_count);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        itemListener = new BigItemListener();
        recyclerView.setUnifyListener(itemListener);
        emptyContainer = findViewById(R.id.empty_view);
    }

    /**
     * Shows a progress dialog, then builds the request from the tapped user and every other listed
     * row whose id differs. For example, rows with ids 1, 2 and 3 and a tap on 2 send
     * follow_user_id 2 and other_user_ids [1, 3]. Both callbacks dismiss the dialog, but only a
     * response marks the row with isDelete and goes on to handleFollowResult.
     */
    public final void follow(final UserFollowItem item) {
        progressDialog = AppUtil.showProgressDialog(context, MyApplication.getToString(2131888399));
        RecommendFollowBody bean = new RecommendFollowBody();
        bean.follow_user_id = item.id;
        bean.host_user_id = hostUserId;
        bean.other_user_ids = new ArrayList<>();
        for (UserFollowItem item1 : recyclerView.getData()) {
            if(!item.id.equals(item1.id))
                bean.other_user_ids.add(item1.id);
        }
        ApiClient.getInstance().getApiService().recommendFollow(bean).enqueue(new Callback<BaseResponse<RecommendUser>>() {
            @Override
            public void onResponse(Call<BaseResponse<RecommendUser>> call, Response<BaseResponse<RecommendUser>> response) {
                AppUtil.safeDismiss(progressDialog);
                item.isDelete = true;
                // Retrofit returns a null body for a non-2xx status, and handleFollowResult
                // ignores a null body.
                handleFollowResult(response.body(), item);
            }

            @Override
            public void onFailure(Call<BaseResponse<RecommendUser>> call, Throwable t) {
                AppUtil.safeDismiss(progressDialog);
            }
        });
    }

    /**
     * Acts only on a non-null body whose state is 200 and whose data is non-null. Any other
     * response leaves the list as it was, apart from the isDelete flag already set.
     */
    public final void handleFollowResult(final BaseResponse<RecommendUser> response, final UserFollowItem item) {
        if (response != null) {
            if (response.state == 200) {
                if (response.data != null) {
                    ToastUtils2.showShortToast(context, "关注成功");
                    item.follow_state = response.data.last_user_follow_state;
                    // 延迟更新数据，再删除item
                    final int position = recyclerView.getData().indexOf(item);
                    if (position < 0) {
                        return;
                    }
                    // Rebinds the row at once so it shows the new follow state for the 500 ms
                    // before it is replaced.
                    recyclerView.getItemAdapter().notifyItemRangeChanged(position, 1);
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The list may have changed during the delay, so the row's index is
                            // looked up again. A row that is gone is left alone.
                            final int currentPosition = recyclerView.getData().indexOf(item);
                            if (currentPosition < 0) {
                                return;
                            }
                            setupItemAnimator();
                            // The removal is by object. The replacement then goes back in at the
                            // row's current index, so the list length stays the same.
                            recyclerView.getItemAdapter().removeItem(item);
                            if (response.data.user != null) {
                                UserFollowItem userItem = response.data.user;
                                // The index was taken just before the removal, so it is within
                                // the list size.
                                recyclerView.getData().add(currentPosition, userItem);
                                recyclerView.getItemAdapter().notifyItemInserted(currentPosition);
                            } else {
                                // With no replacement user the list shrinks by one row. When the
                                // last row is gone, the recycler view is hidden and the empty
                                // container's children are removed.
                                if (recyclerView.getData() == null || recyclerView.getData().size() <= 0) {
                                    recyclerView.setVisibility(GONE);
                                    emptyContainer.removeAllViews();
                                }
                            }
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Installed just before the remove and the insert, so the removal animates over 200 ms and the
     * insert over 500 ms. It replaces any animator set on the recycler view earlier.
     */
    public final void setupItemAnimator() {
        RecyclerViewItemAnimator itemAnimator = new RecyclerViewItemAnimator();
        itemAnimator.setAddDuration(500);
        itemAnimator.setRemoveDuration(200);
        recyclerView.setItemAnimator(itemAnimator);
    }
}
