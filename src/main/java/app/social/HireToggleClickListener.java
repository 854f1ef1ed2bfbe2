/*
 * Switches a group member between hired and fired through one editAdmin call carrying the group
 * id, the member id and the chosen action. A tap first closes the optional dismiss listener. It
 * then either sends a logged-out user to the login screen, or shows a wait dialog and enqueues the
 * Retrofit request. The reply closes the dialog and shows any server message or error text as a
 * toast. A 200 state also calls the StaffChangeCallback.
 */
package app.social;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.im.model.bean.GroupMemeberList;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import callback.DismissCallback;
import api.ApiClient;

public class HireToggleClickListener implements View.OnClickListener {
    private Activity activity;
    private String groupId;
    private Dialog progressDialog;
    private GroupMemeberList.Member member;
    private StaffChangeCallback callback;
    /**
     * Optional, since only the five-argument constructor sets it. It is dismissed before the login
     * check, so it closes even when no request is sent.
     */
    private DismissCallback dismissListener;

    public HireToggleClickListener(Activity activity, String groupId,
                                   GroupMemeberList.Member member, StaffChangeCallback callback) {
        this.groupId = groupId;
        this.activity = activity;
        this.member = member;
        this.callback = callback;
    }

    public HireToggleClickListener(Activity activity, String groupId, GroupMemeberList.Member member,
                                   StaffChangeCallback callback, DismissCallback dismissListener) {
        this.groupId = groupId;
        this.activity = activity;
        this.member = member;
        this.callback = callback;
        this.dismissListener = dismissListener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (dismissListener != null)
            dismissListener.dismiss();
        // Only the user id is checked here, whereas the follow listeners also require isLoggedIn.
        if (ServerHandler.getCurrentUserId() == null) {
            RegisterAndLoginActivity.showActivity(activity, true, false);
        } else {
            // a member with role "300" is fired, any other member is hired
            String state = member.role.equals("300") ? "fire" : "hire";
            progressDialog = AppUtil.showProgressDialog(activity, MyApplication.getToString(R.string.intro_please_wait));
            // The call is asynchronous: onClick returns right after enqueueing, so the analytics
            // call below runs before any reply arrives.
            ApiClient.getInstance().getApiService().editAdmin(groupId, member.id, state).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                @Override
                public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable throwable) {
                    // A network failure only closes the dialog; no toast is shown and the callback
                    // is not run.
                    AppUtil.safeDismiss(progressDialog);
                }

                @Override
                public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> apiResponse) {
                    AppUtil.safeDismiss(progressDialog);
                    // Replies without a body or without data are dropped silently once the dialog
                    // is closed.
                    if (apiResponse != null && apiResponse.body() != null && apiResponse.body().data != null) {
                        if (apiResponse.body().state == 200) {
                            if (ValidationUtils.isStringNotEmpty(apiResponse.body().data.msg))
                                ToastUtils2.showShortToast(activity, apiResponse.body().data.msg);
                            if (callback != null)
                                callback.onStaffChanged();
                        }
                        // Checked apart from the state, so an error text is shown even alongside a
                        // 200 state, and a non-200 reply shows only this text.
                        if (ValidationUtils.isStringNotEmpty(apiResponse.body().data.error_msg))
                            ToastUtils2.showShortToast(activity, apiResponse.body().data.error_msg);
                    }

                }
            });
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface StaffChangeCallback {
        void onStaffChanged();
    }
}
