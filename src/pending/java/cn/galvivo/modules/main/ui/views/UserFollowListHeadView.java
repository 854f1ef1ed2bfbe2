/*
 * Header shown above a user's follow list: a vertical list of recommended users, a prompt, a count
 * text, and a container that holds either a loading view or a follow-success tip. The owner fills
 * it through setData and switches its parts with the visibility and loading methods. Each row's
 * button either follows directly through the recommend-follow API, whose reply replaces the
 * followed row with a new recommendation, or hands the tap to FollowClickListener, depending on
 * showFollowAction.
 */
package cn.galvivo.modules.main.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.BaseResponse;
import cn.galvivo.modules.main.model.bean.RecommendFollowBody;
import cn.galvivo.modules.main.model.bean.RecommendUser;
import cn.galvivo.modules.main.model.bean.UserFollowItem;
import cn.galvivo.net.retrofit.ApiClient;
import cn.galvivo.ui.activity.NewUserDetailActivity;
import cn.galvivo.ui.activity.user.follow.FollowClickListener;
import cn.galvivo.ui.activity.user.follow.FollowStateHelper;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.LoadingView;
import cn.galvivo.ui.view.v4.BaseRecyclerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.EmptyUtil;
import cn.galvivo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserFollowListHeadView extends LinearLayout {
    private BaseRecyclerView<UserFollowItem, FollowViewHolder> followRecycler;
    private FollowAdapter listener;
    private TextView mayFollowText;
    private TextView followCountText;

    protected LayoutInflater inflater;
    private Context context;

    /**
     * Sent as host_user_id in every follow request, so it must be set before a row is tapped in
     * direct-follow mode.
     */
    public String hostUserId;
    /**
     * True makes row buttons call follow; false hands taps to FollowClickListener.
     */
    public boolean showFollowAction;
    /**
     * Holds the loading view, the success tip or nothing; each method that fills it first removes
     * what was there.
     */
    private RelativeLayout containerLayout;
    private LoadingView loadingView;

    public UserFollowListHeadView(Context context) {
        this(context, null);
    }

    public UserFollowListHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserFollowListHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_user_follow_list, this, true);
        followRecycler = (BaseRecyclerView<UserFollowItem, FollowViewHolder>) view.findViewById(R.id.rcv_follow_user);
        mayFollowText = (TextView) view.findViewById(R.id.tv_may_follow);
        followCountText = (TextView) view.findViewById(R.id.tv_follow_count);
        followRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        listener = new FollowAdapter();
        followRecycler.setUnifyListener(listener);

        containerLayout = (RelativeLayout) view.findViewById(R.id.rl_container);
    }

    /**
     * The count text is made visible whichever way the flag goes.
     */
    public void setListVisible(boolean visible) {
        if (visible) {
            followRecycler.setVisibility(VISIBLE);
            mayFollowText.setVisibility(VISIBLE);
        } else {
            followRecycler.setVisibility(GONE);
            mayFollowText.setVisibility(GONE);
        }
        followCountText.setVisibility(VISIBLE);
    }

    public void showLoading() {
        containerLayout.removeAllViews();
        // The loading view is created once and reused on later calls.
        if (loadingView == null) {
            loadingView = new LoadingView(context);
        }
        loadingView.setVisibility(VISIBLE);
        containerLayout.addView(loadingView);
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        containerLayout.removeAllViews();
    }

    /**
     * Hides the loading view, empties the list data and hides the list; setData shows the list
     * again.
     */
    public void clearList() {
        hideLoading();
        followRecycler.getData().clear();
        followRecycler.getItemAdapter().e();
        followRecycler.setVisibility(GONE);
    }

    /**
     * Replaces whatever the container held, including a loading view, with a fixed tip.
     */
    public void showFollowSuccessTip() {
        containerLayout.removeAllViews();
        TextView followTip = new TextView(context);
        followTip.setText("关注成功！你可能还想关注");
        followTip.setTextColor(Color.parseColor("#333333"));
        followTip.setTextSize(14);
        followTip.setPadding(0, AppUtil.dp2px(5), 0, AppUtil.dp2px(3));
        containerLayout.addView(followTip);
    }


    public void setFollowCountText(String text) {
        followCountText.setText(text);
    }

    public void setFollowCountVisible(boolean visible) {
        if (visible) {
            followCountText.setVisibility(VISIBLE);
        } else {
            followCountText.setVisibility(GONE);
        }
    }


    /**
     * Makes the list visible again after clearList, or after a follow result that emptied it, then
     * hands the items to the adapter.
     */
    public void setData(List<UserFollowItem> list) {
        if (followRecycler.getVisibility() != VISIBLE) {
            followRecycler.setVisibility(VISIBLE);
        }
        followRecycler.getItemAdapter().setItems(list);
    }

    public boolean hasData() {
        return followRecycler.getItemAdapter().a() > 0;
    }

    public class FollowAdapter implements BaseRecyclerView.UnifyListener {

        @Override
        public int getItemLayoutResource() {
            return R.layout.user_item;
        }

        public FollowViewHolder newViewHolder(View converView) {
            return new FollowViewHolder(converView);
        }

        /**
         * A missing id becomes 0 for both the avatar and the follow-state binding.
         */
        public void bindItem(
                FollowViewHolder holder,
                int position,
                final UserFollowItem item,
                int type) {
            //设置头像
            holder.headIcon.setUser(EmptyUtil.isNotEmpty(item.id) ? Integer.parseInt(item.id) : 0, item.icon_url, item.vip);
            //设置名字,性别,签名
            holder.nameMedal.setInfo(item.name, item.gender, item.summary);
            holder.timeText.setVisibility(GONE);

            // The button gets a click handler only when bindFollowState returns true; otherwise
            // any handler left from a recycled row is cleared. In direct mode a row already marked
            // isDelete ignores taps.
            if (FollowStateHelper.bindFollowState(Integer.valueOf(item.follow_state), holder.rightButton, EmptyUtil.isNotEmpty(item.id) ? Integer.parseInt(item.id) : 0)) {
                if (showFollowAction) {
                    holder.rightButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!item.isDelete) {
                                follow(item);
                            }
                        }
                    });
                } else {
                    // getContext must be an Activity here, as the cast requires.
                    FollowClickListener listener = new FollowClickListener((Activity) getContext(), item, holder.rightButton, "recommend_follow_user");
                    holder.rightButton.setOnClickListener(listener);
                }
            } else {
                holder.rightButton.setOnClickListener(null);
            }

        }

        @Override
        public void onBindViewHolder(
                Object holder,
                int position,
                Object item,
                int type) {
            bindItem((FollowViewHolder) holder, position, (UserFollowItem) item, type);
        }

        @Override
        public void onItemClick(View v, Object item) {
            openUserDetail(v, (UserFollowItem) item);
        }

        @Override
        public Object onNewViewHolder(View converView) {
            return newViewHolder(converView);
        }

        /**
         * Rows without an id are ignored; the id is passed as the int extra user_id.
         */
        public void openUserDetail(View v, UserFollowItem item) {
            if (item == null || item.id == null)
                return;
            Intent intent = new Intent(context, NewUserDetailActivity.class);
            intent.putExtra("user_id", Integer.parseInt(item.id));
            context.startActivity(intent);
        }
    }

    public static class FollowViewHolder extends RecyclerView.ViewHolder {
        //显示图标
        public HeadIconView headIcon;
        //名字、性别和签名
        public NameMedalView nameMedal;
        //右按钮
        public ImageView rightButton;
        //右边时间
        public TextView timeText;

        public FollowViewHolder(View view) {
            super(view);
            headIcon = (HeadIconView) view.findViewById(R.id.logo);
            nameMedal = (NameMedalView) view.findViewById(R.id.name_medal_view);
            rightButton = (ImageView) view.findViewById(R.id.user_right_btn);
            timeText = (TextView) view.findViewById(R.id.time);
        }

    }

    /**
     * Shows a progress dialog and posts the followed id, the host id and the ids of every other
     * row: with rows A, B and C, following B sends A and C as the others. The dialog is dismissed
     * on either a response or a failure.
     */
    private void follow(final UserFollowItem item) {
        progressDialog = AppUtil.showProgressDialog(context, MyApplication.getResString(R.string.submit));
        RecommendFollowBody body = new RecommendFollowBody();
        body.follow_user_id = item.id;
        body.host_user_id = hostUserId;
        body.other_user_ids = new ArrayList<>();
        for (UserFollowItem old : followRecycler.getData()) {
            if (!item.id.equals(old.id)) {
                body.other_user_ids.add(old.id);
            }
        }
        ApiClient.getInstance().getApi().followRecommendUser(body).enqueue(new Callback<BaseResponse<RecommendUser>>() {
            @Override
            public void onResponse(Call<BaseResponse<RecommendUser>> call, Response<BaseResponse<RecommendUser>> response) {
                AppUtil.safeDismiss(progressDialog);
                // Set on any HTTP response, before the body is checked, so the row's button
                // ignores further taps.
                item.isDelete = true;
                onFollowResult(response.body(), item);
            }

            @Override
            public void onFailure(Call<BaseResponse<RecommendUser>> call, Throwable t) {
                AppUtil.safeDismiss(progressDialog);
            }
        });
    }

    /**
     * Accepts only state 200 with data. The row is refreshed with the new follow state at once.
     * 500ms later it is replaced by the recommended user at the same position; if there is no
     * replacement and the list is empty, the list is hidden and the container cleared.
     */
    private void onFollowResult(final BaseResponse<RecommendUser> response, final UserFollowItem item) {
        if (response == null || response.state != 200 || response.data == null)
            return;
        ToastUtil.show(context, "关注成功");

        item.follow_state = response.data.last_user_follow_state;
        final int index = followRecycler.getData().indexOf(item);
        if (index < 0) {
            return;
        }
        followRecycler.getItemAdapter().a(index, 1);
        followRecycler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Looked up again because the list may have changed during the delay; a row that
                // is already gone is left alone.
                final int current = followRecycler.getData().indexOf(item);
                if (current < 0) {
                    return;
                }
                applyItemAnimator();
                followRecycler.getItemAdapter().removeItem(item);
                if (response.data.user != null) {
                    UserFollowItem newItem = response.data.user;
                    followRecycler.getData().add(current, newItem);
                    followRecycler.getItemAdapter().d(current);
                } else if (followRecycler.getData() == null || followRecycler.getData().size() <= 0) {
                    followRecycler.setVisibility(GONE);
                    containerLayout.removeAllViews();
                }
            }
        }, 500);
    }

    /**
     * A new animator is installed for each replacement, just before the row is removed.
     */
    private void applyItemAnimator() {
        FollowItemAnimator itemAnimator = new FollowItemAnimator();
        itemAnimator.a(500);
        itemAnimator.b(200);
        followRecycler.setItemAnimator(itemAnimator);
    }

    /**
     * The dialog shown by follow, kept so the request callbacks can dismiss it.
     */
    private Dialog progressDialog;
}
