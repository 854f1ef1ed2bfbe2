/*
 * Links a WeChat login to the signed-in account and, when the server reports a conflicting phone
 * account, walks the user through merging the two. requestBind sends the bind request, and the
 * returned style decides whether to finish at once or show two dialogs in turn: first comparing
 * the third-party and phone accounts, then asking for confirmation. Confirming registers this
 * instance on the default EventBus and opens phone verification. A successful BindWXVertifyEvent
 * then calls mergeUser with the userId and phoneNumber that showPhoneUserDialog stored earlier.
 * Results go to the caller through BindWXListener, and registration is undone when the merge
 * request ends or the confirm dialog is cancelled.
 */
package cn.galvivo.modules.bind_account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import analytics2.StatUtil;

import cn.galvivo.bean.MergeUserBody;
import cn.galvivo.modules.bind_account.bean.BindWXRequest;
import cn.galvivo.modules.bind_account.bean.BindWXResponse;
import cn.galvivo.modules.bind_account.event.BindWXVertifyEvent;
import cn.galvivo.modules.main.model.bean.CheckPhoneUsable;
import cn.galvivo.modules.main.model.bean.event.MergeUserData;
import cn.galvivo.modules.main.ui.activity.VerifyPhoneNumActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.RxSchedulers;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;

import cn.galvivo.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import api.ApiClient;

public class BindWXManager {

    /**
     * Receives every outcome of the flow. onExit fires for style 1 and onBindDone for style 3.
     * onCancel fires from the cancel button of either dialog. onMergeResult gets true for a merge
     * state of 200 and false for 403.
     */
    public interface BindWXListener {
        void onCancel();
        void onExit();
        void onMergeResult(boolean success);
        void onBindDone();
    }

    /**
     * Runs only while this instance is registered, which is between the confirm tap and the end of
     * the merge or a cancel. A failed verification does nothing here, so registration stays in
     * place and the user can verify again.
     */
    @Subscribe
    public void getVertifyResult(BindWXVertifyEvent event) {
        if (event.vertifySuccess) {
            mergeUser(userId, phoneNumber, event.vertifyCode);
        }
    }

    public Activity activity;
    public BindWXRequest request;
    public BindWXListener listener;

    /**
     * Holds the third-party account id taken from the dialog data, not the phone account's id. It
     * is the user merged by getVertifyResult.
     */
    public int userId;
    /**
     * Set from the dialog's top-level phone number field, not from the phone user's phone shown in
     * the first dialog.
     */
    public String phoneNumber;
    /**
     * merging guards EventBus registration, so a second confirm tap does not register twice. It is
     * reset when the merge request ends or the confirm dialog is cancelled.
     */
    public boolean merging;
    /**
     * Shared by the analytics events of both dialogs. It is filled in showPhoneUserDialog, so the
     * confirm dialog's events reuse those currentId and phoneId values.
     */
    public HashMap<String, String> eventParams = new HashMap<>();
    /**
     * Holds the confirm dialog in a field so that a successful merge can dismiss it after
     * verification returns.
     */
    public AlertDialog dialog;

    public BindWXManager(Activity activity, BindWXListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Keeps the request so the confirm button can later pass its code, union_id and access_token
     * to phone verification. The call runs on the io scheduler and the result is handled on the
     * main thread. Errors are dropped without a toast or listener call.
     */
    @SuppressLint("CheckResult")
    public void requestBind(BindWXRequest request) {
        this.request = request;

        LogUtil.debug("BindWXManager", request.toString());
        ApiClient.getInstance().getOrCreateApiService().bindWeixin(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new Observer<BaseResponse<BindWXResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<BindWXResponse> res) {
                        if (res == null) {
                            return;
                        }
                        // A 401 shows a "not logged in" toast and stops without any listener
                        // callback, so the caller's page stays open.
                        if (res.state == 401) {
                            ToastUtils2.showShortToast("未登录");
                            return;
                        }
                        // Any other state, or a 200 with no data, falls through silently. An
                        // unlisted style also falls through, and the listener is not notified.
                        if (res.state == 200 && res.data!=null) {
                            // Style 1 shows the server message and calls onExit. Style 2 starts
                            // the merge dialogs. Style 3 shows the message and calls onBindDone.
                            switch (res.data.style) {
                                case 1:
                                    LogUtil.debug("BindWXManager", "style = 1");
                                    ToastUtils2.showShortToast(res.data.msg);
                                    if (listener != null) {
                                        listener.onExit();
                                    }
                                    break;
                                case 2:
                                    LogUtil.debug("BindWXManager", "style = 2");
                                    showPhoneUserDialog(res.data);
                                    break;
                                case 3:
                                    LogUtil.debug("BindWXManager", "style = 3");
                                    ToastUtils2.showShortToast(res.data.msg);
                                    if(listener!=null) {
                                        listener.onBindDone();
                                    }
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The phone number and verification code prove ownership of the phone account, and userId
     * names the third-party account to merge. The transformer delivers onNext on the main thread,
     * where the toasts and dialog dismissal run.
     */
    public final void mergeUser(final int userId, String phoneNum, String verifyCode) {
        LogUtil.debug("BindWXManager", "mergeUserId,userId=" + userId + ",phoneNum=" + phoneNum);
        MergeUserBody body = new MergeUserBody();
        body.setPhone(phoneNum);
        body.setCode(verifyCode);
        body.setUser_id(userId);
        ApiClient.getInstance().getOrCreateApiService().mergeUser(body)
                .compose(RxSchedulers.INSTANCE.ioToMainTransformer())
                .subscribe(new Observer<BaseResponse<MergeUserData>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<MergeUserData> res) {
                        LogUtil.debug("BindWXManager", "mergeUserId,mergeUser,onNext,res=" + res + ",userId=" + userId + ",phoneNum=" + phoneNum);
                        LogUtil.debug("BindWXManager", res.toString());
                        MergeUserData data = res.data;

                        // A 200 shows "merge succeeded", reports true and closes the confirm
                        // dialog. A 403 shows the server's error_msg and reports false, leaving
                        // the confirm dialog open. Other states produce neither a toast nor a
                        // callback.
                        switch (res.state) {
                            case 200: {
                                ToastUtils2.showShortToast("合并成功");
                                if (listener != null) {
                                    listener.onMergeResult(true);
                                }
                                AppUtil.safeDismiss(dialog);
                            }
                            break;
                            case 403: {
                                ToastUtils2.showShortToast(data.getError_msg());
                                listener.onMergeResult(false);
                            }
                            break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure it shows "merge failed" and ends registration like
                        // onComplete, but the listener is not called, so the page stays.
                        LogUtil.debug("BindWXManager", "mergeUserId,mergeUser,onError,error=" + e.getMessage() + ",userId=" + userId + ",phoneNum=" + phoneNum);
                        ToastUtils2.showShortToast("合并失败");
                        EventBus.getDefault().unregister(BindWXManager.this);
                        merging = false;
                    }

                    @Override
                    public void onComplete() {
                        // Unregistering stops later verification events from starting another
                        // merge. Clearing merging lets the next confirm tap register again.
                        EventBus.getDefault().unregister(BindWXManager.this);
                        merging = false;
                    }
                });
    }

    /**
     * Besides building the comparison dialog, it sets the userId and phoneNumber fields that
     * getVertifyResult depends on. The local phoneNumber shadows the field, so the number
     * displayed comes from phone_user, not from the stored value.
     */
    public void showPhoneUserDialog(BindWXResponse data) {
        CheckPhoneUsable d = data.dialog;
        CheckPhoneUsable.PhoneUserBean phone_user = d.getPhone_user();
        CheckPhoneUsable.ThirdUserBean third_user = d.getThird_user();
        String phoneIcon = phone_user.getIcon();
        String phoneName = phone_user.getName();
        String phoneNumber = phone_user.getPhone();
        int phoneId = phone_user.getId();
        // this. is needed to reach the field past the local variable of the same name.
        this.phoneNumber = d.getPhone_number();
        String thirdIcon = third_user.getIcon();
        String thirdName = third_user.getName();
        String desc = third_user.getDesc();
        userId = third_user.getId();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = View.inflate(activity, R.layout.layout_phone_user_dialog, null);

        ((TextView) dialogView.findViewById(R.id.tv_title)).setText(d.getContent1());

        ((HeadIconView) dialogView.findViewById(R.id.iv_third_icon)).setUserIcon(userId, thirdIcon, 0);
        ((TextView) dialogView.findViewById(R.id.tv_third_user_name)).setText(thirdName);
        ((TextView) dialogView.findViewById(R.id.tv_third_user_id)).setText(desc);

        ((HeadIconView) dialogView.findViewById(R.id.iv_phone_icon)).setUserIcon(phoneId, phoneIcon, 0);
        ((TextView) dialogView.findViewById(R.id.tv_phone_user_name)).setText(phoneName);
        ((TextView) dialogView.findViewById(R.id.tv_phone_user_phone)).setText(phoneNumber);

        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();

        // These entries are overwritten on each call, so events from both dialogs describe the
        // latest response.
        eventParams.put("currentId", ServerHandler.getCurrentUserId() + "");
        eventParams.put("phoneId", phoneId + "");
        StatUtil.onEvent(52603007, eventParams);

        // The first dialog is dismissed before the confirm dialog opens, so only one is on screen
        // at a time.
        dialogView.findViewById(R.id.btn_conform).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatUtil.onEvent(52603009, eventParams);
                AppUtil.safeDismiss(alertDialog);
                showConfirmDialog(data, activity);
            }
        });

        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatUtil.onEvent(52603008, eventParams);
                AppUtil.safeDismiss(alertDialog);
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        AppUtil.safeShow(alertDialog);
    }

    /**
     * It replaces the dialog field with a new confirm dialog on each call. The dialog stays open
     * while verification runs.
     */
    public void showConfirmDialog(BindWXResponse data, final Activity activity) {
        CheckPhoneUsable d = data.dialog;
        String title = d.getContent2();
        String content = d.getContent3();

        StatUtil.onEvent(52603010, eventParams);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = View.inflate(activity, R.layout.layout_copyright_dialog, null);

        ((TextView) dialogView.findViewById(R.id.tv_title)).setText(title);
        ((TextView) dialogView.findViewById(R.id.tv_question)).setText(content);

        builder.setView(dialogView);
        dialog = builder.create();

        dialogView.findViewById(R.id.btn_conform).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatUtil.onEvent(52603012, eventParams);
                // Register only once to receive the verification result
                if (!merging) {
                    EventBus.getDefault().register(BindWXManager.this);
                    merging = true;
                }
                // It reuses the credentials kept by requestBind, so requestBind must have run
                // first. Registering just before this launch is what lets getVertifyResult see the
                // result.
                VerifyPhoneNumActivity.showActivity(activity, request.code, request.union_id,
                        request.access_token, "BindWXManager", true, false, "weixin");
            }
        });
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatUtil.onEvent(52603011, eventParams);
                AppUtil.safeDismiss(dialog);
                // Unregistering happens only if the confirm tap registered, keeping register and
                // unregister paired.
                if (merging) {
                    EventBus.getDefault().unregister(BindWXManager.this);
                    merging = false;
                }
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        AppUtil.safeShow(dialog);
        dialog.show();
    }
}
