/*
 * Shows a recommendation dialog built from a RecommendBean. The bean's kind picks the title,
 * description and button label, a non-empty button_text replaces that label, and the bean's list
 * fills a vertical RecyclerView. The button reports kind and info to the server, then opens the
 * contacts screen or the bean's route, but only once AppUtil.afterLogin passes. In the list, the
 * follow icon runs toggleFollow: it checks login, shows a progress dialog, calls follow or
 * unfollow off the main thread, stores the new state on the same User and redraws that row.
 */
package cn.galvivo.modules.main.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.ui.activity.ContactsFriendsActivity;
import cn.galvivo.modules.main.ui.adapter.RecommendFriendsAdapter;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.RecommendUserActivity;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FriendsRecommendDialog extends BaseDialog {
    public RecommendFriendsAdapter friendsAdapter;
    /**
     * Must be non-null with a non-null kind, since onCreate calls kind.equals without a check;
     * list, info, route and button_text are read from it later.
     */
    public RecommendUserActivity.RecommendBean recommendBean;
    public Activity activity;
    /**
     * Holds the progress dialog of the latest follow toggle; a new toggle dismisses and replaces
     * it, and the finished task dismisses whatever this field then holds.
     */
    public Dialog progressDialog;

    public RecyclerView recyclerView;
    public TextView titleView;
    public TextView descView;
    public TextView buttonView;
    public ImageView closeView;

    public FriendsRecommendDialog(Activity activity, RecommendUserActivity.RecommendBean recommendBean) {
        super(activity);
        this.recommendBean = recommendBean;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131559024);
        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_desc);
        recyclerView = findViewById(R.id.recycler_view);
        buttonView = findViewById(R.id.tv_button);
        // A kind other than these two keeps the layout's own texts; the button_text check below
        // overrides the button label in every case.
        if (recommendBean.kind.equals("recommend_users")) {
            titleView.setText("好友推荐");
            descView.setText("让更多的人了解你，分享你的作品");
            buttonView.setText("查看通讯录好友");
        } else if (recommendBean.kind.equals("same_city")) {
            titleView.setText("同城好友");
            descView.setText("和你在同一城市生活的人聊人生感悟");
            buttonView.setText("查看附近的人");
        }
        if (ValidationUtils.isStringNotEmpty(recommendBean.button_text))
            buttonView.setText(recommendBean.button_text);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                // Fire-and-forget: both callbacks are empty, so the report is sent even when the
                // login check below fails, and a failed report never blocks navigation.
                ApiClient.getInstance().getApiService().reportRecommendAction(recommendBean.kind,recommendBean.info).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {

                    }
                });
                // The dialog navigates and dismisses only when afterLogin returns true and kind is
                // one of the two handled values; otherwise it stays open after the report.
                if (AppUtil.afterLogin(activity)) {
                    if (recommendBean.kind.equals("recommend_users")) {
                        ContactsFriendsActivity.showActivity(activity);
                        dismiss();
                    } else if (recommendBean.kind.equals("same_city")) {
                        UnifyJumpHandler.INS.jump(activity, recommendBean.route, false);
                        dismiss();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        closeView = findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        initRecyclerView();
        getWindow().setBackgroundDrawableResource(2131100648);
    }

    public final void initRecyclerView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built from recommendBean.list, so getItem(position) in the listeners
        // returns the User shown in that row.
        friendsAdapter = new RecommendFriendsAdapter(recommendBean.list);
        recyclerView.setAdapter(friendsAdapter);
        friendsAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // iv_follow toggles the follow state in place; hpv_avatar opens that user's
                // profile page.
                switch (view.getId()) {
                    case R.id.iv_follow:
                        toggleFollow(position);
                        break;
                    case R.id.hpv_avatar:
                        User user = friendsAdapter.getItem(position);
                        UserDetailActivity.Companion.start(activity,user.getUserId());
                        break;
                }
            }
        });
    }

    public final void toggleFollow(final int position) {
        // With no current user id or no login, the login screen opens and no follow request or
        // progress dialog is made.
        if (ServerHandler.getCurrentUserId() == null || !ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(activity, false, false);
            return;
        }
        // The earlier progress dialog is dismissed before the field is reassigned, so a second
        // quick tap can't leave the first one showing with no reference to it.
        AppUtil.safeDismiss(progressDialog);
        progressDialog = AppUtil.showProgressDialog(activity, MyApplication.getToString(2131888399));
        // The User is read on the main thread; the background task then changes this same object,
        // which is why only a row refresh is needed afterwards.
        final User user = friendsAdapter.getItem(position);
        new AsyncTask<String, Integer, Integer>() {
            @Override
            public Integer doInBackground(String... params) {
                Integer userId = user.getUserId();
                // The task returns -1 for failure and 1 for success; onPostExecute refreshes the
                // row only on 1.
                if (userId == null) return -1;
                int followStatus;
                int followState = user.getFollowState();
                // State 0 follows, tagged "same_city" or otherwise "recommend"; 1 or 2 unfollows;
                // any other state returns -1 with no request. Example: state 2 calls unfollowUser,
                // and the status it returns becomes the new state.
                if (followState == 0) {
                    // 取关改成关注
                    if("same_city".equals(recommendBean.kind)){
                        followStatus = ServerApi.followUser(userId + "", "same_city", "");
                    }else{
                        followStatus = ServerApi.followUser(userId + "", "recommend", "");
                    }
                } else if (1 == followState || 2 == followState) {
                    // 关注改成取关
                    followStatus = ServerApi.unfollowUser(userId + "", "", "");
                } else
                    return -1;

                // A -1 status from either call leaves the user's stored follow state untouched.
                if (followStatus == -1) return -1;
                user.setFollowState(followStatus);
                return 1;
            }

            @Override
            public void onPostExecute(Integer result) {
                AppUtil.safeDismiss(progressDialog);
                if (result == 1) {
                    friendsAdapter.notifyItemChanged(position);
                }
            }
        }.execute();
    }

    @Override
    public String getTitle() {
        return "同城好友弹窗";
    }

    @Override
    public boolean isAutoTrackEnabled() {
        return true;
    }

}
