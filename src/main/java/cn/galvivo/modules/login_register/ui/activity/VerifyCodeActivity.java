/*
 * Verifies a phone number with an SMS or voice code, then uses the returned verify token to bind
 * the phone, log in or register through a PhoneAccountManager whose listener callbacks all come
 * back to this activity. onCreate reads the intent extras and registers the activity as all four
 * listeners. It then builds the views and either sends the first SMS or starts the resend
 * countdown. Once four digits are entered, submitVerifyCode asks for a token, onGetToken picks the
 * bind, login or register call, and the result callbacks end in loginSucc or completeLogin, which
 * post EventBus events, jump to the route and close. The SMS countdown runs on a Timer and the
 * voice countdown on an RxJava interval, and onDestroy tears both down.
 */
package cn.galvivo.modules.login_register.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.LoginSuccessNextAction;
import cn.galvivo.consts.ColorvEvent;
import cn.galvivo.modules.login_register.ui.view.VerifyPhoneCodeView;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.net.TempCurrentUser;
import cn.galvivo.net.ServerApi;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.InputUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.SpanUtils;
import cn.galvivo.utils.event.LoginEvent;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import app.login.presenter.PhoneAccountManager;

import format.PhoneNumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

import navigation.PushJumpHandler;

/**
 * 验证手机号所需的短信验证码
 */
public class VerifyCodeActivity extends BaseActivity implements View.OnClickListener, PhoneAccountManager.PhoneVerifyListener, PhoneAccountManager.TokenListener, PhoneAccountManager.AccountListener, PhoneAccountManager.BindPhoneListener {
    /**
     * Keys for the first four intent extras. The remaining extras use literal keys, which must be
     * spelled the same in showActivity and onCreate.
     */
    public static final String PHONENUM = "phonenum";
    public static final String LOGIN = "login";
    public static final String NEWUSER = "newuser";
    public static final String BINDPHONE = "bindphone";
    // View
    public TextView titleText;
    public TextView phoneNumText;
    public TextView resendText;
    public ImageView backButton;
    public VerifyPhoneCodeView codeView;
    public EditText codeInput;
    /**
     * 语音验证码按钮
     */
    public TextView voiceCodeText;
    /**
     * 登录，注册的Presenter
     */
    public PhoneAccountManager presenter;
    // 传递参数
    /**
     * 手机号码
     */
    public String phoneNum;
    public boolean isLogin;//是否登录
    public boolean isNewUser;
    public boolean isBindPhone;//绑定手机号码
    public String code;
    public String unionId;
    public String platform;

    /**
     * 验证码是否输入完成
     */
    public boolean inputComplete;
    /**
     * 自定义加载框
     */
    public CustomProgressDialog progressDialog;
    /**
     * 是否已经发送验证码
     */
    public boolean codeSend;
    //登陆成功以后需要跳的界面
    public String route;
    public String lastPage;
    public String action;
    /**
     * Non-null only while the SMS resend countdown runs; resetCountdown cancels it and sets it
     * back to null.
     */
    public Timer countdownTimer;//倒计时定时器
    /**
     * Starts at 61 and is decremented before it is shown, so the first tick displays 60 and the
     * 61st tick reaches 0.
     */
    public int countdownSeconds;//剩余倒计时时间
    public SpannableStringBuilder resendSpan;
    public SpannableStringBuilder voiceCodeSpan;
    /**
     * Subscription for the voice-code countdown. It is disposed before a new voice countdown
     * starts, when the countdown ends and in onDestroy.
     */
    public Disposable countdownDisposable;//语音验证码倒计时
    /**
     * Read only in onGetToken. In login mode it selects loginWithPhone, which passes code, unionId
     * and platform, instead of loginByAccount.
     */
    public boolean isQuickBindPhone = false;//是否是快捷绑定手机号，用于区分是否调用快捷绑定接口

    /**
     * Shortest overload: not a new user, no phone binding, no route and no quick bind.
     */
    public static void showActivity(Context context, String phoneNum, boolean login, boolean jumpFlag) {
        showActivity(context, phoneNum, login, false, false, jumpFlag);
    }

    public static void showActivity(Context context, String phoneNum, boolean login, boolean isNewUser, boolean bindPhone, boolean jumpFlag) {
        showActivity(context, phoneNum, login, isNewUser, bindPhone, false, jumpFlag, null, null, null);
    }

    /**
     * Forwards with quick bind off and null code, unionId and platform.
     */
    public static void showActivity(Context context, String phoneNum, boolean login, boolean isNewUser, boolean bindPhone, boolean codeSend, boolean jumpFlag, String route, String lastPage, String action) {
        showActivity(context, phoneNum, login, isNewUser, bindPhone, codeSend, jumpFlag, route, lastPage, action, false, null, null, null);
    }

    /**
     * Every extra written here is read back in onCreate, so a key changed on one side must be
     * changed on the other. With jumpFlag the intent goes through PushJumpHandler.launchIntent
     * instead of a plain startActivity.
     */
    public static void showActivity(Context context, String phoneNum, boolean login, boolean isNewUser, boolean bindPhone, boolean codeSend, boolean jumpFlag, String route, String lastPage, String action, boolean isQuickBindPhone, String code, String unionId, String platform) {
        Intent intent = new Intent(context, VerifyCodeActivity.class);
        intent.putExtra(PHONENUM, phoneNum);
        intent.putExtra(LOGIN, login);
        intent.putExtra(NEWUSER, isNewUser);
        intent.putExtra(BINDPHONE, bindPhone);
        intent.putExtra("route", route);
        intent.putExtra("codesend", codeSend);
        intent.putExtra("lastpage", lastPage);
        intent.putExtra("action", action);
        intent.putExtra("quick_bind_phone", isQuickBindPhone);
        intent.putExtra("code", code);
        intent.putExtra("union_id", unionId);
        intent.putExtra("platform", platform);//平台
        if (jumpFlag) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558837);
        // Missing boolean extras read as false and missing string extras as null, so route,
        // lastPage and action are commonly null.
        phoneNum = getIntent().getStringExtra(PHONENUM);
        isLogin = getIntent().getBooleanExtra(LOGIN, false);
        isLogin = true;
        isNewUser = getIntent().getBooleanExtra(NEWUSER, false);
        isBindPhone = getIntent().getBooleanExtra(BINDPHONE, false);
        route = getIntent().getStringExtra("route");
        codeSend = getIntent().getBooleanExtra("codesend", false);
        lastPage = getIntent().getStringExtra("lastpage");
        action = getIntent().getStringExtra("action");
        isQuickBindPhone = getIntent().getBooleanExtra("quick_bind_phone", isQuickBindPhone);
        code = getIntent().getStringExtra("code");
        unionId = getIntent().getStringExtra("union_id");
        platform = getIntent().getStringExtra("platform");

        // Listeners are set before initView and the first send, because the codeSend path sends
        // immediately and its callback must reach this activity.
        presenter = new PhoneAccountManager();
        presenter.setAccountListener(this);
        presenter.setPhoneVerifyListener(this);
        presenter.setTokenListener(this);
        presenter.setBindPhoneListener(this);

        initView();
        // When the caller asks for the first SMS (codesend), the resend button is hidden and
        // clicked programmatically to send it; otherwise the countdown starts at once because the
        // caller has already sent a code.
        if (codeSend) {
            resendText.setVisibility(View.INVISIBLE);
            // onClick sends only while resendText is not selected, which holds here because no
            // countdown has started yet.
            resendText.performClick();
        } else {
            startCountdown();
        }
    }

    @Override
    public void bindPhoneFinish(int ret_code) {
        AppUtil.safeDismiss(progressDialog);
        if (200 == ret_code) {
            completeLogin();
        }
    }

    /**
     * loginUser, registerUser and completeLogin can all end here, and the isFinishing check keeps
     * finish from running twice.
     */
    public void finishActivity() {
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * 初始化View
     */
    public final void initView() {
        titleText = (TextView) findViewById(R.id.verify_phone_title_text);
        backButton = (ImageView) findViewById(R.id.verify_phone_top_back);
        phoneNumText = (TextView) findViewById(R.id.verify_phone_number_text);
        resendText = (TextView) findViewById(R.id.verify_phone_resend_button);
        codeView = (VerifyPhoneCodeView) findViewById(R.id.verify_phone_input_view);
        codeInput = codeView.editText;

        InputUtil.setup(this, codeInput, 4);
        phoneNumText.setText(PhoneNumberFormat.format(phoneNum));
        backButton.setOnClickListener(this);
        resendText.setOnClickListener(this);
        // Entering the last digit submits the code with no button press; inputComplete gates
        // submitVerifyCode so a partial code is never sent.
        codeView.setInputCompleteListener(new VerifyPhoneCodeView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                inputComplete = true;
                submitVerifyCode();
            }

            @Override
            public void onInputIncomplete() {
                inputComplete = false;
            }
        });

        //语音验证码显示
        voiceCodeText = findViewById(R.id.voice_code_tv);
        // LinkMovementMethod is required for the ClickableSpans below to receive taps, and the
        // transparent highlight hides the pressed-link background.
        voiceCodeText.setMovementMethod(LinkMovementMethod.getInstance());
        voiceCodeText.setHighlightColor(Color.TRANSPARENT);
        // Two clickable spans share the same colour and underline and both call sendVoiceCode.
        // They differ only in label: this one is shown first, and resendSpan replaces it when the
        // voice countdown ends.
        voiceCodeSpan = new SpanUtils().append("使用语音验证码").setForegroundColor(Color.parseColor("#0184FF")).setClickSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View view) {
                sendVoiceCode();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Repeats the link colour and forces an underline each time the span is drawn.
                ds.setColor(Color.parseColor("#0184FF"));
                ds.setUnderlineText(true);
            }
        }).create();
        resendSpan = new SpanUtils().append("重发语音验证码").setForegroundColor(Color.parseColor("#0184FF")).setClickSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View view) {
                sendVoiceCode();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0184FF"));
                ds.setUnderlineText(true);
            }
        }).create();
        voiceCodeText.setText(voiceCodeSpan);
    }

    /**
     * 清空验证码输入框
     */
    public final void clearCodeInput() {
        if (codeInput != null) {
            codeInput.setText("");
        }
    }

    /**
     * 登陆成功后的动作，发送登录消息
     */
    public final void loginSucc(boolean jumpFlag) {
        // Broadcasts the login, starts push work, sets RESULT_OK for the caller and uploads
        // contacts. With jumpFlag, it posts the next action only when both lastPage and action are
        // non-empty and jumps only when route is non-empty. Every caller in this activity passes
        // true.
        EventBus.getDefault().post(new LoginEvent(LOGIN));
        AppUtil.startPushWork(this);

        setResult(RESULT_OK);
        ServerApi.uploadContactsIfNeeded();

        if (jumpFlag) {
            if (ValidationUtils.isStringNotEmpty(lastPage) && ValidationUtils.isStringNotEmpty(action)) {
                EventBus.getDefault().post(new LoginSuccessNextAction("", lastPage, action));
            }
            if (ValidationUtils.isStringNotEmpty(route)) {
                jumpToRoute(route);
            }

        }
    }

    @Override
    public void loginUser(User user) {
        // A null user only dismisses the dialog, leaving the screen open. A non-null user records
        // a login_state event with success true, runs loginSucc and closes.
        AppUtil.safeDismiss(progressDialog);
        if (user != null) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("success", true);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
            ColorvEvent.onEvent(102600, ColorvEvent.EVENT_PHONE_LOGIN.values().length, ColorvEvent.EVENT_PHONE_LOGIN.login_state.ordinal(), properties);
            loginSucc(true);
            finishActivity();
        }
    }

    /**
     * 提交验证码
     */
    public final void submitVerifyCode() {
        // 判断验证码是否输入完成，提交验证码
        if (inputComplete) {
            // If no dialog can be shown, the method returns before submitting, so nothing is
            // verified on that attempt.
            progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(2131888399));
            if (progressDialog == null) return;
            progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            // Binding takes priority over login. For example, isBindPhone true gives binding_v3
            // whatever isLogin holds, and isBindPhone false with isLogin true gives login_v4. The
            // result arrives in onGetToken, or in onCheckVerifyCodeError.
            String type = isBindPhone ? "binding_v3" : (isLogin ? "login_v4" : "signup");
            presenter.verifyPhoneCode(phoneNum, codeInput.getText().toString(), type, false);

            // Analytics record login or register clicks only outside phone binding.
            if (!isBindPhone) {
                if (isLogin) {
                    ColorvEvent.onEvent(102600, ColorvEvent.EVENT_PHONE_LOGIN.values().length, ColorvEvent.EVENT_PHONE_LOGIN.click_login.ordinal());
                } else {
                    ColorvEvent.onEvent(102500, ColorvEvent.EVENT_PHONE_REGISTER.values().length, ColorvEvent.EVENT_PHONE_REGISTER.click_register.ordinal());
                }
            }
        }
    }

    /**
     * Reached only from the two voice spans. Unlike submitVerifyCode it has no completion check;
     * the type strings match the SMS send in onClick, and the outcome arrives in onGetverifyVoice.
     */
    public final void sendVoiceCode() {
        StatUtil.onEvent(10043);
        progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(2131888399));
        String type = isBindPhone ? "binding_v3" : (isLogin ? "login_v4" : "signup_v3");
        presenter.sendVerifyCodeByVoice(phoneNum, type, "phone");
        if (!isBindPhone) {
            if (isLogin) {
                ColorvEvent.onEvent(102600, ColorvEvent.EVENT_PHONE_LOGIN.values().length, ColorvEvent.EVENT_PHONE_LOGIN.login_verify_code.ordinal());
            } else {
                ColorvEvent.onEvent(102500, ColorvEvent.EVENT_PHONE_REGISTER.values().length, ColorvEvent.EVENT_PHONE_REGISTER.register_verify_code.ordinal());
            }
        }
    }

    /**
     * 开始重发倒计时
     */
    public final void startCountdown() {
        // Worked example: the task runs at once and then every 1000 ms, taking 61 down to 60, 59
        // and so on. After 61 ticks it reaches 0 and resetCountdown runs. The selected state makes
        // onClick ignore resend taps meanwhile.
        countdownSeconds = 61;
        resendText.setSelected(true);
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer thread cannot touch views, so each tick is posted to the UI handler
                // and the counter is changed only on the main thread.
                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        countdownSeconds--;
                        resendText.setText("(" + countdownSeconds + "秒后重新发送)");
                        if (countdownSeconds == 0) {
                            resetCountdown();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    public void onCheckPhoneNumError() {
        AppUtil.safeDismiss(progressDialog);
        // Shows the resend button again, since the codeSend path in onCreate hid it before the
        // first send.
        resendText.setVisibility(View.VISIBLE);//验证手机号码，错误
        ToastUtils2.showShortToast(this, "手机号码格式错误，请检查重试！");
    }

    @Override
    public void onCheckVerifyCodeError() {
        AppUtil.safeDismiss(progressDialog);
        ToastUtils2.showShortToast(this, "手机号码格式错误，请检查重试！");
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verify_phone_top_back:
                StatUtil.onEvent(10041);
                finishActivity();
                break;
            case R.id.verify_phone_resend_button:
                // Selected means the SMS countdown is running, so the tap is ignored.
                if (!resendText.isSelected()) {
                    StatUtil.onEvent(10042);
                    progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(2131888399));
                    String type = isBindPhone ? "binding_v3" : (isLogin ? "login_v4" : "signup_v3");
                    // Success lands in onGetverify, which starts the countdown. Until then the
                    // button stays unselected and can be tapped again.
                    presenter.sendVerifyCode(phoneNum, type);
                    if (!isBindPhone) {
                        if (isLogin) {
                            ColorvEvent.onEvent(102600, ColorvEvent.EVENT_PHONE_LOGIN.values().length, ColorvEvent.EVENT_PHONE_LOGIN.login_verify_code.ordinal());
                        } else {
                            ColorvEvent.onEvent(102500, ColorvEvent.EVENT_PHONE_REGISTER.values().length, ColorvEvent.EVENT_PHONE_REGISTER.register_verify_code.ordinal());
                        }
                    }
                }
                break;
        }
        // Runs for every click, including ignored resend taps.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the Timer so its tasks stop posting view updates after the activity is gone.
        resetCountdown();
        InputUtil.release();
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
    }

    @Override
    public void onGetToken(String verifyToken) {
        // An empty token means verification gave nothing to continue with. The dialog closes and
        // the input is cleared 1300 ms later, so the entered digits stay visible briefly.
        if (ValidationUtils.isStringNotEmpty(verifyToken)) {
            // Order of choice: binding first, then login (quick bind or account), else
            // registration. The dialog stays open until bindPhoneFinish, loginUser or registerUser
            // dismisses it.
            if (isBindPhone) {
                presenter.bindPhone(phoneNum, "phone", null, verifyToken, "", "verifycode", false, isNewUser);
            } else if (isLogin) {
                if (isQuickBindPhone) {
                    presenter.loginWithPhone(phoneNum, verifyToken, code, unionId, platform);
                } else {
                    presenter.loginByAccount(phoneNum, verifyToken);
                }
            } else {
                presenter.registerAccount(phoneNum, verifyToken);
            }
        } else {
            // 未拿到token，延迟清空验证码输入框
            AppUtil.safeDismiss(progressDialog);
            MyApplication.getUiHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearCodeInput();
                }
            }, 1300);
        }
    }

    @Override
    public void onGetverify(int ret_code, int templateId, String expiryTime) {
        AppUtil.safeDismiss(progressDialog);
        // A send counts only when expiryTime is non-empty and ret_code is neither 401001 nor
        // 401002. Otherwise the dialog just closes and the resend button stays tappable.
        if (ValidationUtils.isStringNotEmpty(expiryTime) && ret_code != 401001 && ret_code != 401002) {
            titleText.setText("输入短信验证码");
            startCountdown();
        }
    }

    @SuppressLint("AutoDispose")
    @Override
    public void onGetverifyVoice(int ret_code, int templateId, String expiryTime) {
        AppUtil.safeDismiss(progressDialog);
        if (ValidationUtils.isStringNotEmpty(expiryTime) && ret_code != 401001 && ret_code != 401002) {
            titleText.setText("输入语音验证码");
            // The SMS resend button is hidden for the whole voice countdown and shown again when
            // it ends.
            resendText.setVisibility(View.GONE);
            // Disposing the previous subscription keeps two voice countdowns from writing to the
            // same view.
            if (countdownDisposable != null) {
                countdownDisposable.dispose();
            }
            voiceCodeText.setEnabled(false);
            voiceCodeText.setTextColor(getResources().getColor(2131099890));
            // Shown before the first emission, which arrives one second later.
            voiceCodeText.setText("(60秒后重新发送)");
            // interval emits 0, 1, 2 and so on, once a second. Worked example: aLong 0 shows 59
            // and aLong 59 shows 0. At aLong 60 the resend span and the SMS button come back and
            // the subscription ends, so the full wait is about 61 seconds.
            countdownDisposable = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @SuppressLint("AutoDispose")
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (aLong > 59) {
                                voiceCodeText.setText(resendSpan);
                                voiceCodeText.setEnabled(true);
                                resendText.setVisibility(View.VISIBLE);
                                // The field is already assigned here, because the first emission
                                // comes a second after subscribe returns.
                                countdownDisposable.dispose();
                            } else {
                                voiceCodeText.setTextColor(getResources().getColor(2131099890));
                                voiceCodeText.setText("(" + (60 - aLong - 1) + "秒后重新发送)");
                            }
                        }
                    });
        }
    }

    /**
     * 重置倒计时
     */
    public final void resetCountdown() {
        // Can run more than once; later calls find a null timer. It also runs from onDestroy,
        // where resendText may not have been set.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (resendText != null) {
            // Restores the label and clears the selected state, which makes the resend button
            // tappable again.
            resendText.setText("重发短信验证码");
            resendText.setSelected(false);
        }
    }

    public final void completeLogin() {
        // Reached only after a successful phone binding.
        final User tempUser = TempCurrentUser.INS.getTempUser();
        // A new user with a pending temporary profile is saved on a background thread first;
        // loginSucc runs afterwards on the main thread and navigates.
        if (isNewUser && tempUser != null) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    boolean needUpdate = false;

                    // 昵称为空时用临时用户资料补全
                    if (ValidationUtils.isStringEmpty(tempUser.getName())) {
                        needUpdate = true;
                        tempUser.setName(TempCurrentUser.INS.getNickName());
                        tempUser.setStorage(TempCurrentUser.INS.getStorage());
                        tempUser.setIcon(TempCurrentUser.INS.getIconPath());
                        tempUser.setLargeIcon(TempCurrentUser.INS.getLargeIconPath());
                    }

                    // openId平台
                    tempUser.setOpenId(TempCurrentUser.INS.getOpenId());
                    tempUser.setPlatform(TempCurrentUser.INS.getPlatForm());

                    // The login and user are saved before the temporary user is cleared, so a
                    // later completeLogin takes the else branch.
                    ServerHandler.saveCurrentLogin(tempUser.getAtk());
                    ServerHandler.saveUser(tempUser);
                    if (needUpdate) ServerApi.updateUserInfo(tempUser);
                    TempCurrentUser.INS.setTempUser(null);
                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    // loginSucc and the finish run on the main thread only after the background
                    // save is done.
                    super.onPostExecute(aVoid);
                    // Passing true performs the route jump and next action, then the activity is
                    // finished.
                    loginSucc(true);
                    finishActivity();
                }
            }.execute();
        } else {
            // This branch skips loginSucc, so it posts no LoginEvent and sets no RESULT_OK. It
            // only posts the next action, jumps to the route and closes.
            if (ValidationUtils.isStringNotEmpty(lastPage) && ValidationUtils.isStringNotEmpty(action)) {
                EventBus.getDefault().post(new LoginSuccessNextAction("", lastPage, action));
            }

            if (ValidationUtils.isStringNotEmpty(route)) {
                jumpToRoute(route);
            }

            finishActivity();
        }
    }

    /**
     * route holds a JSON string. If parsing fails the error is logged and no jump happens, and
     * callers still go on to finish.
     */
    public final void jumpToRoute(String route) {
        try {
            JSONObject dataJson = new JSONObject(route);
            UnifyJumpHandler.INS.jump(this, dataJson, false);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void registerUser(User user) {
        // Same as loginUser, but records a register_state event instead of a login_state event.
        AppUtil.safeDismiss(progressDialog);
        if (user != null) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("success", true);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
            ColorvEvent.onEvent(102500, ColorvEvent.EVENT_PHONE_REGISTER.values().length, ColorvEvent.EVENT_PHONE_REGISTER.register_state.ordinal(), properties);
            loginSucc(true);
            finishActivity();
        }
    }

}
