/*
 * Closes the user's account after the user proves control of the bound phone with a verification
 * code. onCreate reads the account-closing details from the intent and builds the views. Tapping
 * the get-code button asks BindAndVerifyPhoneBusiness for a code; its callbacks show progress and
 * start a one-minute countdown. Submitting a six-character code opens a confirmation dialog whose
 * text comes from the details' text_list. Confirming calls the destroy-account API, which either
 * logs the user out or just closes the screen. The timer, the progress dialogs and confirmDialog
 * are fields shared between these steps.
 */
package cn.galvivo.modules.main.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.business.BindAndVerifyPhoneBusiness;
import app.util2.JsonUtils;
import api.ApiClient;
import analytics2.StatUtil;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.CloseAccountBeanV2;
import cn.galvivo.bean.DestroyAccountBean;
import cn.galvivo.bean.eventbus.BindWeiXinOrQQSuccessEvent;
import cn.galvivo.consts.ColorvEvent;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.EditTextWithDel;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.RxSchedulers;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.DrawableUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utils.event.LoginEvent;

import com.meishu.sdk.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import callback.BindPhoneCallback;

/**
 * 验证绑定手机号的验证码后注销账号
 */
public class VerifyPhoneNumActivity2 extends BaseActivity implements View.OnClickListener, BindPhoneCallback {

    /**
     * Intent extra key holding the account-closing details as JSON.
     */
    public static final String DATA = "data";
    public final String tag = VerifyPhoneNumActivity2.class.getSimpleName();

    public TextView tipText;
    public EditTextWithDel codeInput;
    public TextView getCodeButton;
    public TextView submitButton;

    /**
     * Built at the end of initView; the text watcher and the click handler both use it.
     */
    public BindAndVerifyPhoneBusiness verifyPresenter;

    /**
     * Seconds left on the get-code button, counted down once a second on the UI thread.
     */
    public int countdownSeconds;
    public Timer countdownTimer;
    public boolean isFirstStart = true;
    public Dialog getVerifyDialog = null;
    /**
     * Progress dialog for code verification, dismissed by onVerifyFinish and onBindFinish.
     */
    public Dialog verifyDialog = null;

    /**
     * Set by showConfirmDialog and dismissed when destroyAccount completes or fails, or when an
     * agreement link is tapped.
     */
    public AlertDialog confirmDialog;
    public CloseAccountBeanV2 closeAccountBean;

    /**
     * The bean travels as a JSON string and is parsed back in initData.
     */
    public static void showActivity(Context context, CloseAccountBeanV2 bean) {
        Intent intent = new Intent(context, VerifyPhoneNumActivity2.class);
        intent.putExtra(DATA, JsonUtils.toJson2(bean));
        context.startActivity(intent);
    }

    public final void initData() {
        String data = getIntent().getStringExtra(DATA);
        // A parse failure is only logged; the null check below then supplies defaults.
        try {
            closeAccountBean = JsonUtils.fromJsonString(data, CloseAccountBeanV2.class);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // The fallback has an empty phone and no text_list, so buildAgreementText uses its default
        // string.
        if (closeAccountBean == null) {
            closeAccountBean = new CloseAccountBeanV2();
            closeAccountBean.bind_phone = "";
            closeAccountBean.text_list = null;
        }
    }

    public final void initView() {
        tipText = (TextView) findViewById(R.id.tip_txt);
        codeInput = (EditTextWithDel) findViewById(R.id.code_input);
        getCodeButton = (TextView) findViewById(R.id.get_verify_btn);
        getCodeButton.setOnClickListener(this);
        submitButton = (TextView) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);
        // Needs closeAccountBean, so initData must run before initView.
        tipText.setText(getString(2131887770, closeAccountBean.bind_phone));
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                codeInput.setDrawable(s.length());
                // The submit button's selected state follows whether the trimmed input passes the
                // presenter's code check.
                if(verifyPresenter.isVerifyCodeValid(getPhoneText())) {
                    submitButton.setSelected(true);
                } else {
                    submitButton.setSelected(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Created after the watcher is attached but before any text can change, so the watcher
        // never sees a null presenter.
        verifyPresenter = new BindAndVerifyPhoneBusiness(this);
    }

    /**
     * Logs out on the server; only a body with state 200 counts as success, and anything else
     * shows the same failure toast.
     */
    public final void logout() {
        final Dialog progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(2131888399));
        ApiClient.getInstance().getApiService().logout().enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                // The progress dialog is dismissed on every outcome before the response is
                // checked.
                AppUtil.safeDismiss(progressDialog);
                BaseResponse<String> body = response.body();
                if(body != null && body.state == 200) {
                    // Local sign-out, RESULT_OK for the caller, stopping push work and ending the
                    // analytics profile all happen before finish.
                    ServerHandler.logout2();
                    setResult(Activity.RESULT_OK);
                    AppUtil.stopPushWork(VerifyPhoneNumActivity2.this);
                    MobclickAgent.onProfileSignOff();
                    finish();
                    // The logout event is posted 1000 ms later through the application UI handler,
                    // so it is still delivered after this screen has finished.
                    MyApplication.getUiHandler().postDelayed(() -> {
                        postLogoutEvent();
                    }, 1000L);
                } else {
                    ToastUtils2.showShortToast(VerifyPhoneNumActivity2.this, MyApplication.getToString(2131888402));
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                AppUtil.safeDismiss(progressDialog);
                ToastUtils2.showShortToast(VerifyPhoneNumActivity2.this, MyApplication.getToString(2131888402));
            }

            private void postLogoutEvent() {
                EventBus.getDefault().post(new LoginEvent("logout"));
            }
        });
    }

    //注销账号接口
    @SuppressLint("AutoDispose")
    public final void destroyAccount() {
        // Shows progress, then sends the trimmed input text and the value 1 to the destroy-account
        // API on the IO scheduler, with results on the main thread.
        Dialog progressDialog = AppUtil.showProgressDialog(activity, "正在提交...");

        ApiClient.getInstance().getOrCreateApiService().destroyAccount(getPhoneText(), 1)
                .compose(RxSchedulers.INSTANCE.ioToMainTransformer())
                .subscribe(new Observer<BaseResponse<DestroyAccountBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<DestroyAccountBean> bean) {
                        // A response without data neither logs out nor finishes; the dialogs are
                        // closed later by onComplete.
                        if (null != bean.data) {
                            DestroyAccountBean data = bean.data;

                            if (!TextUtils.isEmpty(data.getMsg())) {
                                ToastUtils2.showToast(data.getMsg());
                            }
                            // A logout flag of 1 starts the full logout, which shows its own
                            // progress dialog; any other value only closes this screen.
                            if(data.getLogout() == 1){
                                VerifyPhoneNumActivity2.this.logout();
                            }else{
                                finish();
                            }
                        }
                    }

                    // Failures close both dialogs and show a generic retry toast.
                    @Override
                    public void onError(Throwable e) {
                        AppUtil.safeDismiss(progressDialog);
                        if (null != confirmDialog) {
                            confirmDialog.dismiss();
                        }
                        ToastUtils2.showToast("注销失败，请稍后重试");
                    }

                    @Override
                    public void onComplete() {
                        AppUtil.safeDismiss(progressDialog);
                        if (null != confirmDialog) {
                            confirmDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Joins every non-empty content of text_list into one string, colouring and linking each part
     * on its own.
     */
    public final SpannableStringBuilder buildAgreementText() {
        SpannableStringBuilder agreementText = new SpannableStringBuilder();
        // With a null or empty list, the default string is the whole text.
        if (null == closeAccountBean.text_list || closeAccountBean.text_list.isEmpty()) {
            agreementText.append(getString(2131887337));
            return agreementText;
        }
        // tempText mirrors the text appended so far, so its length is where the current item
        // starts in agreementText.
        StringBuilder tempText = new StringBuilder();
        for (final CloseAccountBeanV2.CloseAccountTextBeanV2 item : closeAccountBean.text_list) {
            if (EmptyCheckUtil.isStringNotEmpty(item.content)) {
                agreementText.append(item.content);
                if (EmptyCheckUtil.isStringNotEmpty(item.color)) {
                    // The span runs from the item's start to the current end; with items "ab" and
                    // "cde", the second span covers 2 to 5. Colour strings are passed to
                    // Color.parseColor unchecked.
                    agreementText.setSpan(
                            new ForegroundColorSpan(Color.parseColor(item.color)),
                            tempText.length() == 0 ? 0 : tempText.length(),
                            agreementText.length(),
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                if (item.route != null) {
                    agreementText.setSpan(
                            new ClickableSpan() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(@NonNull View widget) {
                                    if (null != confirmDialog) {
                                        confirmDialog.dismiss();
                                    }
                                    // Tapping a linked part closes the confirmation dialog first,
                                    // then opens that part's route.
                                    UnifyJumpHandler.INS.jump(activity, item.route, false);
                                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                                }
                            },
                            tempText.length() == 0 ? 0 : tempText.length(),
                            agreementText.length(),
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                // Appended only for non-empty content, keeping tempText in step with
                // agreementText.
                tempText.append(item.content);
            }
        }

        // If every content was empty, the default string is used instead.
        if (agreementText.length() <= 0) {
            agreementText.append(getString(2131887337));
        }
        return agreementText;
    }

    public void onPreGetverify() {
        getVerifyDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(2131888399));
    }

    /**
     * The get-code progress dialog is always dismissed; the tip text and countdown change only for
     * a non-empty message with a state other than 401001.
     */
    @Override
    public void onGetverify(int state, int error, String message) {
        AppUtil.safeDismiss(getVerifyDialog);
        if (EmptyCheckUtil.isStringNotEmpty(message) &&  state != 401001) {
            tipText.setText(MyApplication.getToString(2131888211) + message);
            startCountdown();
        }
    }

    @Override
    public void onCheckPhoneNumError() {
        ToastUtils2.showShortToast(this, MyApplication.getToString(2131887146));
    }

    @Override
    public void onPreBind() {

    }

    @Override
    public void onBindFinish(int state, String msg, String phone_num) {
        AppUtil.safeDismiss(verifyDialog);
        // Only state 200 fires the two bind events, posts the success event and finishes; other
        // states only close the dialog.
        if (state == 200) {
            ColorvEvent.onEvent(102000, ColorvEvent.EVENT_BIND_WX.values().length, ColorvEvent.EVENT_BIND_WX.bind_success.ordinal());
            ColorvEvent.onEvent(102200, ColorvEvent.EVENT_BIND_WX.values().length, ColorvEvent.EVENT_BIND_WX.bind_success.ordinal());
            EventBus.getDefault().post(new BindWeiXinOrQQSuccessEvent(""));
            finish();
        }
    }

    @Override
    public void onVerifyFinish(boolean success, String token) {
        AppUtil.safeDismiss(verifyDialog);
        // A successful verification with a non-empty token opens the same confirmation dialog as
        // submit.
        if (success && !TextUtils.isEmpty(token)) {
            showConfirmDialog();
        }
    }

    @Override
    public void onPreVerify() {
        verifyDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(2131888399));
    }

    @Override
    public void onCheckVerifyError() {
        ToastUtils2.showShortToast(this, MyApplication.getToString(2131887155));
    }

    /**
     * Builds the confirmation dialog from the agreement text; the same params map is reused for
     * the show, confirm and cancel events.
     */
    public final void showConfirmDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = View.inflate(this, 2131559010, null);
        TextView tvContent = v.findViewById(R.id.tv_title);

        SpannableStringBuilder agreementText = buildAgreementText();
        tvContent.setText(agreementText);
        HashMap<String, Object> params = new HashMap<>();
        StatUtil.onEvent(52704002, params);

        builder.setView(v);
        confirmDialog = builder.create();
        // Touches outside the dialog cannot dismiss it, so it ends only through cancel, a link, or
        // the result of destroyAccount.
        confirmDialog.setCanceledOnTouchOutside(false);

        v.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                StatUtil.onEvent(52704004, params);
                // The confirmation dialog stays open while the request runs; destroyAccount
                // dismisses it when it completes or fails.
                destroyAccount();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                StatUtil.onEvent(52704003, params);
                confirmDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558839);
        initData();
        initView();

        StatUtil.onEvent(53005005);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag turns false on the first start and stays false afterwards.
        if (isFirstStart) {
            isFirstStart = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running countdown so its timer thread does not outlive the activity.
        stopCountdown();
        // Paired with the DrawableUtils.register call made when a code is requested.
        DrawableUtils.unregister();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch(v.getId()) {
            // 点击获取验证码按钮
            case R.id.get_verify_btn:
                StatUtil.onEvent(53005006);
                // The button is selected while a countdown runs, so taps during it only log the
                // event.
                if(!getCodeButton.isSelected()) {
                    DrawableUtils.register(this, codeInput, 6);
                    verifyPresenter.getVerifyCode("18600000000", "verify");
                }
                break;

            // 点击提交按钮
            case R.id.submit_btn:
                // An empty input and a wrong length each show a toast and break before the dialog;
                // "12345" fails the length check.
                if(!EmptyCheckUtil.isStringNotEmpty(getPhoneText())) {
                    ToastUtils2.showShortToast(this, MyApplication.getToString(2131887800));
                    break;
                }
                if(getPhoneText().length() != 6) {
                    ToastUtils2.showShortToast(this, MyApplication.getToString(2131887155));
                    break;
                }
                // The code is not checked with the presenter here; it goes straight to
                // confirmation and is sent by destroyAccount.
                showConfirmDialog();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Returns the verification code typed by the user, despite the method name.
     */
    public final String getPhoneText() {
        // 去除验证码首尾的空白
        return codeInput.getText().toString().trim();
    }

    public final void startCountdown() {
        // The first tick fires immediately and shows 60s; after 61 ticks, about a minute later,
        // the count reaches 0 and the countdown stops.
        countdownSeconds = 61;
        getCodeButton.setSelected(true);
        countdownTimer = new Timer();
        // The task runs on the Timer's own thread, so each tick is posted to the UI handler before
        // it touches any view.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        countdownSeconds--;
                        getCodeButton.setText(MyApplication.getToString(2131886917) + "(" + countdownSeconds + "s)");
                        if (countdownSeconds == 0) {
                            stopCountdown();
                        }
                    }
                });
            }
        }, 0, 1000);

    }

    /**
     * Safe to call more than once: the timer is nulled after cancelling, and the views are reset
     * each time.
     */
    public final void stopCountdown() {

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        // Restores the plain label, re-enables requesting a code and clears the typed code.
        if (getCodeButton != null) {
            getCodeButton.setText(MyApplication.getToString(2131886917));
            getCodeButton.setSelected(false);
            codeInput.setText("");
        }
    }

}
