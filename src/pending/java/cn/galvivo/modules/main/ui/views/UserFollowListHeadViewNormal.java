/*
 * A header view that shows a list of recommended users, a title and a follow count, with setters
 * that callers use to fill the list and toggle each part. NormalItemListener gives the adapter its
 * row layout and binds every row. In deleteMode, a follow-button tap calls follow, which posts the
 * host user, the tapped user and the remaining listed ids to recommendFollow. A successful reply
 * updates the row's follow state and, 500 ms later, swaps the row for the returned user at the
 * same index, or hides the list once no rows are left. hostUserId and deleteMode are assigned only
 * by callers.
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
import java.util.List;

import api.ApiClient;
import app.social.FollowImageClickListener;
import app.social.StateImageBinder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserFollowListHeadViewNormal extends LinearLayout {
    public Context context;
    public BaseRecyclerView<UserFollowItem, ViewHolder> recyclerView;
    public RelativeLayout emptyContainer;
    public TextView titleView;
    public TextView followCountView;
    public LayoutInflater inflater;
    public NormalItemListener itemListener;
    public Dialog progressDialog;
    /**
     * Copied into host_user_id of each follow request. It is null until a caller sets it.
     */
    public String hostUserId;
    /**
     * Checked each time a row binds: true routes follow-button taps to follow, and false routes
     * them to FollowImageClickListener. Rows already on screen keep their old handler until they
     * are rebound.
     */
    public boolean deleteMode;

    /**
     * Passes a null AttributeSet, so the view can be built in code without a layout file.
     */
    public UserFollowListHeadViewNormal(Context context) {
        this(context, null);
    }

    public UserFollowListHeadViewNormal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserFollowListHeadViewNormal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public void setFollowCountText(String text) {
        followCountView.setText(text);
    }

    public class NormalItemListener implements BaseRecyclerView.AdapterCallback<UserFollowItem, ViewHolder> {
        @Override
        public int getLayoutId() {
            return 2131560750;
        }

        @Override
        public ViewHolder createViewHolder(View itemView) {
            return new ViewHolder(itemView);
        }

        @Override
        public void bindViewHolder(ViewHolder viewHolder, int position, final UserFollowItem item, int viewType) {
            // The avatar gets user 0 when the id is null or empty. A non-numeric id makes parseInt
            // throw NumberFormatException.
            viewHolder.avatarView.bind(ValidationUtils.isStringNotEmpty(item.id) ? Integer.parseInt(item.id) : 0, item.icon_url, item.vip);

            viewHolder.nameView.bindLiveName(item.name, item.gender, item.summary);
            // 隐藏时间
            viewHolder.timeView.setVisibility(GONE);
            // When bindFollowImage returns false, the click listener is set to null so that a
            // reused holder drops the handler from the row it showed before.
            if (StateImageBinder.bindFollowImage(item.follow_state, viewHolder.followButton, ValidationUtils.isStringNotEmpty(item.id) ? Integer.parseInt(item.id) : 0)) {
                if (deleteMode) {
                    viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Once the follow response has set isDelete, further taps on this row
                            // are ignored.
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
     * Caches the avatar, name, time and follow-button views of a row when the holder is created.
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
     * Called from every constructor, so the recycler view, the title and the follow count exist
     * before any public method runs. The registered itemListener is what the recycler view uses to
     * inflate and bind rows.
     */
    public final void initViews() {
        inflater = LayoutInflater.from(context);
        View v = inflater.inflate(2131560878, this, true);
        recyclerView = v.findViewById(R.id.recycler_view);
        titleView = v.findViewById(R.id.title);
        followCountView = v.findViewById(R.id.follow_count);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        itemListener = new NormalItemListener();
        recyclerView.setUnifyListener(itemListener);
        emptyContainer = findViewById(R.id.empty_view);
    }

    /**
     * Makes the list visible again first, because handleFollowResult or setContentVisible may have
     * hidden it, and then hands the items to the adapter.
     */
    public void setItems(List<UserFollowItem> items) {
        if (recyclerView.getVisibility() != VISIBLE)
            recyclerView.setVisibility(VISIBLE);
        recyclerView.getItemAdapter().setData(items);
    }

    /**
     * Asks the adapter, so rows that were removed after a follow are already left out of the
     * count.
     */
    public boolean hasItems() {
        return recyclerView.getItemAdapter().getItemCount() > 0;
    }

    public void setFollowCountVisible(boolean visible) {
        if (visible)
            followCountView.setVisibility(VISIBLE);
        else
            followCountView.setVisibility(GONE);
    }

    public void setContentVisible(boolean visible) {
        if (visible) {
            recyclerView.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
        } else {
            recyclerView.setVisibility(GONE);
            titleView.setVisibility(GONE);
        }
        // The follow count is made visible in both branches, which undoes an earlier
        // setFollowCountVisible(false).
        followCountView.setVisibility(VISIBLE);
    }

    /**
     * Puts up a progress dialog and sends the tapped id with every other listed id. For example,
     * rows 5, 6 and 7 and a tap on 7 give follow_user_id 7 and other_user_ids [5, 6]. A failed
     * call only dismisses the dialog, so the row stays tappable.
     */
    public final void follow(final UserFollowItem item) {
        progressDialog = AppUtil.showProgressDialog(context, MyApplication.getToString(2131888399));
        RecommendFollowBody bean = new RecommendFollowBody();
        bean.follow_user_id = item.id;
        bean.host_user_id = hostUserId;
        bean.other_user_ids = new ArrayList<>();
        for (UserFollowItem item1 : recyclerView.getData()) {
            if (!item.id.equals(item1.id))
                bean.other_user_ids.add(item1.id);
        }
        ApiClient.getInstance().getApiService().recommendFollow(bean).enqueue(new Callback<BaseResponse<RecommendUser>>() {
            @Override
            public void onResponse(Call<BaseResponse<RecommendUser>> call, Response<BaseResponse<RecommendUser>> response) {
                AppUtil.safeDismiss(progressDialog);
                item.isDelete = true;
                // body() is null for a non-2xx HTTP reply, and handleFollowResult then does
                // nothing.
                handleFollowResult(response.body(), item);
            }

            @Override
            public void onFailure(Call<BaseResponse<RecommendUser>> call, Throwable t) {
                AppUtil.safeDismiss(progressDialog);
            }
        });
    }

    /**
     * Only a body with state 200 and non-null data changes the list. A success toast is shown
     * first, and the row's follow state is set from last_user_follow_state.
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
                    // Refreshes the row right away so the new follow state is visible during the
                    // 500 ms delay.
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
                            // The removal is by object. The replacement goes back in at the row's
                            // current index so the list length is kept.
                            recyclerView.getItemAdapter().removeItem(item);
                            if (response.data.user != null) {
                                UserFollowItem userItem = response.data.user;
                                // currentPosition was read before the removal, so it is at most
                                // the shortened list's size and the insert stays in bounds.
                                recyclerView.getData().add(currentPosition, userItem);
                                recyclerView.getItemAdapter().notifyItemInserted(currentPosition);
                            } else {
                                // Without a replacement the row just disappears. After the last
                                // one, the list is hidden and the empty container is cleared.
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
     * A new animator is set before every swap: removals animate over 200 ms and inserts over 500
     * ms.
     */
    public final void setupItemAnimator() {
        RecyclerViewItemAnimator itemAnimator = new RecyclerViewItemAnimator();
        itemAnimator.setAddDuration(500);
        itemAnimator.setRemoveDuration(200);
        recyclerView.setItemAnimator(itemAnimator);
    }
}
