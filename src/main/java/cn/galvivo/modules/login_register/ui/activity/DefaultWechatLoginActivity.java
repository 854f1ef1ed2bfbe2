/*
 * Shows a login sheet that offers WeChat and QQ sign-in, plus a route to phone registration, and
 * requires agreement acceptance before either third-party login starts. A third-party
 * authorization callback stores openId, accessToken and unionId in fields. loginWithPlatform then
 * asks the server in the background, and handleBindResult either logs in directly through
 * ThirdPartyLogin or shows an account-conflict dialog that leads to SMS verification through
 * PhoneAccountManager. Each success path posts a LoginEvent on EventBus, records analytics,
 * follows the optional route JSON and finishes. The content slides up on create and slides back
 * down before exiting. The static launchers open HistoryLoginActivity or RegisterAndLoginActivity,
 * depending on the stored login history.
 */
package cn.galvivo.modules.login_register.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.LoginSuccessNextAction;
import cn.galvivo.consts.ColorvEvent;
import cn.galvivo.consts.Settings;
import cn.galvivo.modules.main.model.bean.AlipayBonusInfo;
import cn.galvivo.modules.main.ui.activity.SimpleH5Activity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.server.handler.film.QQLogin;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.KeyboardUtils;
import cn.galvivo.utilcode.util.SpanUtils;
import cn.galvivo.utils.event.LoginEvent;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import analytics2.StatUtil;

import callback.ThirdLoginCallback;
import callback.LoginCallback;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.config.WebUrls;

import app.login.presenter.PhoneAccountManager;

import wechat.WeChatLogin;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.business.ThirdPartyLogin;

import api.ApiClient;

/**
 * 默认微信登录主界面
 * <p>
 * 提供手机登录,微信登录,QQ登录三个入口
 */
public class DefaultWechatLoginActivity extends BaseActivity implements
        View.OnClickListener, LoginCallback, ThirdLoginCallback,
        PhoneAccountManager.AccountListener, PhoneAccountManager.PhoneVerifyListener {
    /**
     * Used for three things: the launcher's "from" value, the "whattodo" extra value, and the
     * LoginEvent message that both loginSucc and loginEvent compare against.
     */
    public static final String LOGIN = "login";
    /**
     * Read from the "whattodo" extra. It chooses actionText and the bottom hint, and it is passed
     * on to ThirdPartyLogin for both platforms.
     */
    public String whatToDo;
    /**
     * Set only when whatToDo is "like", "share" or "follow"; for any other value it stays null.
     */
    public String actionText;
    public PhoneAccountManager bindPresenter;
    /**
     * Guards loginWithPlatform against overlapping server requests. It is set to true before the
     * AsyncTask starts and cleared in the finally block of handleBindResult.
     */
    public boolean isRequesting;
    public ImageView floatIconA;
    public LinearLayout contentLayout;
    public AlertDialog bindDialog;
    /**
     * Filled from the conflict response in handleBindResult. onGetverify reads it later to open
     * the verification screen for this number.
     */
    public String telNumber;
    /**
     * Server-provided auto_bind value: 0 and 1 pick different analytics events, and any value
     * other than 0 makes onGetverify open the extended verification screen.
     */
    public int autoBindFlag;
    public String bindType;
    /**
     * Built fresh on each handleBindResult, holding only "bindType". It is sent with the auto-bind
     * analytics events.
     */
    public Map<String, String> bindParams;

    /**
     * Becomes true on the first slideOutAndFinish call, so later calls do nothing.
     */
    public boolean exiting;
    /**
     * These three credentials are written by afterWeiXinLogin or afterQQLogin. They are read later
     * by the background request, by loginWeChat/loginQq and by the verification screen, so they
     * hold whichever platform authorized most recently.
     */
    public String openId;
    public String accessToken;
    public String unionId;
    public ThirdPartyLogin thirdPartyLogin;
    /**
     * Replaced every time a login step starts. The dismiss calls in the callbacks only reach the
     * most recent dialog.
     */
    public CustomProgressDialog progressDialog;
    /**
     * Set by loginWeChat/loginQq and consumed once in loginSuccess. Only the conflict dialog's
     * cancel path sets it to true, and that path alone shows the "登录成功" toast.
     */
    private boolean showLoginHint;
    public TextView agreementText;
    public CheckBox agreeCheckBox;

    /**
     * The two pulse animators for the WeChat icon, kept so that cancelAnimators can stop them. The
     * third field holds the slide-up animator created in moveContentUp.
     */
    public ObjectAnimator scaleXAnimator;
    public ObjectAnimator scaleYAnimator;
    public ObjectAnimator translationAnimator;

    /**
     * A JSON string. loginSucc hands it to jumpFromJson after login, and it is also forwarded to
     * the bind and verify screens.
     */
    public String route;
    public String lastPage;
    public String action;
    public boolean newTask;

    /**
     * Does not open this activity. When Settings reports a login history of exactly 1, it opens
     * HistoryLoginActivity; any other value opens RegisterAndLoginActivity. The "from" string
     * becomes a boolean that is true only when it equals LOGIN.
     */
    public static void launchActivity(Context context, String from, boolean newTask,
                                      String route, String lastPage, String action) {
        boolean login = TextUtils.equals(from, LOGIN);
        int loginHistory = Settings.getInstance().getLoginHistory();
        if (loginHistory == 1) {
            HistoryLoginActivity.showActivity(context, login, newTask,
                    route, lastPage, action);
        } else {
            RegisterAndLoginActivity.showActivity(context, login, newTask,
                    route, lastPage, action);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_wechat_login);
        // Registered here and unregistered in onDestroy, so loginEvent only receives events while
        // the activity exists.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();

        thirdPartyLogin = new ThirdPartyLogin(this, this);
        this.route = intent.getStringExtra("route");
        lastPage = intent.getStringExtra("lastpage");
        action = intent.getStringExtra("action");
        whatToDo = intent.getStringExtra("whattodo");
        newTask = intent.getBooleanExtra("new_task", false);

        bindPresenter = new PhoneAccountManager();
        bindPresenter.setAccountListener(this);
        //点赞,分享和关注
        if (TextUtils.equals("like", whatToDo)) {
            actionText = "点赞";
        } else if (TextUtils.equals("share", whatToDo)) {
            actionText = "分享";
        } else if (TextUtils.equals("follow", whatToDo)) {
            actionText = "关注";
        }

        bindPresenter.setPhoneVerifyListener(this);
        // initView must run before moveContentUp. It assigns contentLayout, which the slide-up
        // animator uses as its target.
        initView();
        moveContentUp();
        StatUtil.onEvent(52006001);
    }

    /**
     * Static accessor for the checkbox, used by the toggle span in buildAgreementText.
     */
    public static CheckBox getCheckBox(DefaultWechatLoginActivity loginActivity) {
        return loginActivity.agreeCheckBox;
    }

    /**
     * 取消图标的缩放动画
     */
    public final void cancelAnimators() {
        // Only running animators are cancelled and cleared. An animator that has already stopped
        // keeps its reference.
        if (scaleXAnimator != null && scaleXAnimator.isRunning()) {
            scaleXAnimator.cancel();
            scaleXAnimator = null;
        }
        if (scaleYAnimator != null && scaleYAnimator.isRunning()) {
            scaleYAnimator.cancel();
            scaleYAnimator = null;
        }
    }

    /**
     * The convenience overloads fill the missing route, lastPage and action with null, then
     * delegate to launchActivity.
     */
    public static void showActivity(Context context, String from, boolean newTask) {
        showActivity(context, from, newTask, null);
    }

    public static void showActivity(Context context, String from, boolean newTask, String route) {
        launchActivity(context, from, newTask, route, null, null);
    }

    /**
     * Every exit goes through here, including finishActivity and the slide-out end, so each one
     * uses the closing transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.act_close_enter, R.anim.act_close_exit);
    }

    /**
     * The isFinishing check lets the login callbacks, the LoginEvent handler and the animation end
     * all request finish without calling it a second time.
     */
    public void finishActivity() {
        if (!isFinishing()) {
            finish();
        }
    }

    public final void initView() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        TextView btmTv = (TextView) findViewById(R.id.tv_btm);
        // The first setText applies to like/share/follow. For a login request, the next lines
        // replace it with the generic hint.
        btmTv.setText("点击下方，登录后即可" + actionText);
        if (TextUtils.equals(LOGIN, whatToDo)) {
            btmTv.setText("点击下方，登录后体验更多功能");
        }
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        floatIconA = (ImageView) findViewById(R.id.float_icon_a);
        floatIconA.setOnClickListener(this);
        // Started here because floatIconA has just been assigned. startLogoAnimation targets it
        // directly.
        startLogoAnimation();
        findViewById(R.id.txt_register).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);

        agreementText = (TextView) findViewById(R.id.tv_agreement);
        agreementText.setText(buildAgreementText());
        // ClickableSpans only receive taps when a LinkMovementMethod is installed. The transparent
        // highlight hides the tinted background that would otherwise flash on press.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(Color.TRANSPARENT);

        // onClick reads this checkbox's state before starting a WeChat or QQ login.
        agreeCheckBox = findViewById(R.id.cb_agree);
    }

    /**
     * Builds the agreement line. Tapping the lead-in text toggles the checkbox, the two document
     * titles open their web pages in SimpleH5Activity, and the link spans draw blue without
     * underlines.
     */
    public final SpannableStringBuilder buildAgreementText() {
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View widget) {
                SimpleH5Activity.showActivity(DefaultWechatLoginActivity.this, WebUrls.userAgreementUrl);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#5588BE"));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View widget) {
                SimpleH5Activity.showActivity(DefaultWechatLoginActivity.this, WebUrls.privacyPolicyUrl);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#5588BE"));
                ds.setUnderlineText(false);
            }
        };
        // Lets the lead-in text act like the checkbox itself. Each tap flips the current checked
        // state, and the span is drawn grey.
        ClickableSpan toggleSpan = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View v) {
                getCheckBox(DefaultWechatLoginActivity.this).setChecked(!getCheckBox(DefaultWechatLoginActivity.this).isChecked());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#999999"));
                ds.setUnderlineText(false);
            }
        };

        // The chain attaches spans in order: the lead-in gets the toggle, the user agreement gets
        // its link, and the privacy policy gets its link. The joining "和" has no span.
        return new SpanUtils().append(getString(R.string.txt_agreement_before_checkbox)).setClickSpan(toggleSpan).appendSegment(getString(R.string.txt_user_agreement_text)).setClickSpan(userAgreementSpan).append("和").append(getString(R.string.txt_privacy_policy_text)).setClickSpan(privacyPolicySpan).create();
    }

    /**
     * Runs on the main thread. It also receives the LoginEvent that this activity's own loginSucc
     * posts. The conflict dialog is dismissed first so that no dialog is left showing while the
     * sheet slides out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginEvent(LoginEvent event) {
        if (LOGIN.equals(event.getMsg())) {
            if (bindDialog != null && bindDialog.isShowing()) {
                bindDialog.dismiss();
            }
            slideOutAndFinish();
        }
    }

    /**
     * 登录入口及关闭按钮的点击响应
     *
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_register:
                StatUtil.onEvent(52006003);
                jumpToRegister();
                break;
            case R.id.iv_close:
                slideOutAndFinish();
                break;
            case R.id.float_icon_a:
                StatUtil.onEvent(52006002);
                // Without prior consent, the privacy dialog is shown instead: confirming starts
                // the login, and cancelling only shows a toast. The QQ branch below works the same
                // way.
                if (agreeCheckBox.isChecked()) {
                    wechatLogin();
                } else {
                    CommonDialog.showPrivacyAgreement(this, new CommonDialog.ActionListener() {
                        @Override
                        public void onCancel() {
                            ToastUtils2.showShortToast(getText(R.string.txt_privacy_policy_cancel_message));
                        }

                        @Override
                        public void onConfirm() {
                            wechatLogin();
                        }
                    });
                }
                break;
            case R.id.login_qq:
                StatUtil.onEvent(52006004);
                if (agreeCheckBox.isChecked()) {
                    qqLogin();
                } else {
                    CommonDialog.showPrivacyAgreement(this, new CommonDialog.ActionListener() {
                        @Override
                        public void onCancel() {
                            ToastUtils2.showShortToast(getText(R.string.txt_privacy_policy_cancel_message));
                        }

                        @Override
                        public void onConfirm() {
                            qqLogin();
                        }
                    });
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * ThirdPartyLogin's success callback. The same success attributes are logged under both the
     * WeChat and the QQ event, whichever platform was used. The steps then run in order:
     * loginSucc, the async bonus lookup, and the finish.
     */
    @Override
    public void loginSuccess() {
        AppUtil.safeDismiss(progressDialog);
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("success", true);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        ColorvEvent.onEvent(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length,
                ColorvEvent.EVENT_WECHAT_LOGIN.wechat_login_state.ordinal(), attributes);
        ColorvEvent.onEvent(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length,
                ColorvEvent.EVENT_QQ_LOGIN.qq_login_state.ordinal(), attributes);
        // The profile ID passed to the analytics SDK is the current user id converted to a string.
        MobclickAgent.onProfileSignIn("" + ServerHandler.getCurrentUserId());
        if (showLoginHint) {
            showLoginHint = false;
            ToastUtils2.showShortToast("登录成功");
        }
        loginSucc(true);
        // The request is enqueued asynchronously, so finishActivity on the next line runs before
        // any response arrives.
        fetchBonusAndJump();
        finishActivity();
    }

    //获取支付宝红包信息,判断是否跳转
    public final void fetchBonusAndJump() {
        KeyboardUtils.hideSoftInput(this);
        Call<BaseResponse<AlipayBonusInfo>> call = ApiClient.getInstance().getApiService().getLoginTaskNotice();
        call.enqueue(new Callback<BaseResponse<AlipayBonusInfo>>() {
            @Override
            public void onFailure(Call<BaseResponse<AlipayBonusInfo>> call, Throwable t) {
            }

            @Override
            public void onResponse(
                    Call<BaseResponse<AlipayBonusInfo>> call,
                    Response<BaseResponse<AlipayBonusInfo>> response) {
                if (response.body() != null &&
                        response.body().state == 200) {
                    BaseResponse<AlipayBonusInfo> entity = response.body();
                    AlipayBonusInfo data = entity.data;
                    if (data != null && data.route != null) {
                        UnifyJumpHandler.INS.jump(DefaultWechatLoginActivity.this, data.route, false);
                    }
                }
            }
        });
    }

    /**
     * A null user dismisses the progress dialog and leaves the screen open without logging
     * anything.
     */
    @Override
    public void loginUser(User user) {
        AppUtil.safeDismiss(progressDialog);
        if (user != null) {
            JSONObject attributes = new JSONObject();
            try {
                attributes.put("success", true);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
            ColorvEvent.onEvent(102600, ColorvEvent.EVENT_PHONE_LOGIN.values().length,
                    ColorvEvent.EVENT_PHONE_LOGIN.login_state.ordinal(), attributes);
            loginSucc(true);
            finishActivity();
        }
    }

    /**
     * Same flow as loginUser, but it logs the phone-register event. A null user leaves the screen
     * open.
     */
    @Override
    public void registerUser(User user) {
        AppUtil.safeDismiss(progressDialog);
        if (user != null) {
            JSONObject attributes = new JSONObject();
            try {
                attributes.put("success", true);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
            ColorvEvent.onEvent(102500, ColorvEvent.EVENT_PHONE_REGISTER.values().length,
                    ColorvEvent.EVENT_PHONE_REGISTER.register_state.ordinal(), attributes);
            loginSucc(true);
            finishActivity();
        }
    }

    /**
     * Logs the same success events as loginSuccess but does not finish. ThirdBindPhoneActivity
     * opens only when isSource is true. Its fourth argument is true when ServerHandler has no
     * current login string.
     */
    @Override
    public void needBindPhone(boolean isSource) {
        AppUtil.safeDismiss(progressDialog);
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("success", true);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        ColorvEvent.onEvent(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length,
                ColorvEvent.EVENT_WECHAT_LOGIN.wechat_login_state.ordinal(), attributes);
        ColorvEvent.onEvent(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length,
                ColorvEvent.EVENT_QQ_LOGIN.qq_login_state.ordinal(), attributes);
        if (isSource) {
            ThirdBindPhoneActivity.showActivity(DefaultWechatLoginActivity.this,
                    null, true, ValidationUtils.isStringEmpty(ServerHandler.getCurrentLogin()),
                    newTask, route, lastPage, action);
        }
    }

    /**
     * Every failure reported by ThirdPartyLogin closes the sheet rather than letting the user
     * retry here.
     */
    @Override
    public void loginFail() {
        AppUtil.safeDismiss(progressDialog);
        finishActivity();
    }

    /**
     * Posting the LoginEvent first also triggers this activity's loginEvent, which starts the
     * slide-out. The next action is posted only when both lastPage and action are non-empty, and
     * the route is followed only when it is non-empty. Every caller in this class passes true.
     */
    public final void loginSucc(boolean isOpenThirdBoard) {
        EventBus.getDefault().post(new LoginEvent(LOGIN));
        AppUtil.startPushWork(this);
        setResult(Activity.RESULT_OK);
        ServerApi.uploadContactsIfNeeded();

        if (isOpenThirdBoard) {
            if (ValidationUtils.isStringNotEmpty(lastPage) && ValidationUtils.isStringNotEmpty(action)) {
                EventBus.getDefault().post(new LoginSuccessNextAction("", lastPage, action));
            }
            if (ValidationUtils.isStringNotEmpty(route)) {
                jumpFromJson(route);
            }
        }
    }

    /**
     * A malformed route is logged, and no jump happens.
     */
    public final void jumpFromJson(String route) {
        try {
            JSONObject jsonObject = new JSONObject(route);
            UnifyJumpHandler.INS.jump(this, jsonObject, false);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Slides the content from 0 to -247dp over 500 ms. slideOutAndFinish animates over the same
     * distance in reverse.
     */
    public final void moveContentUp() {
        translationAnimator = ObjectAnimator.ofFloat(contentLayout, "translationY", 0f, AppUtil.dp2px(-247f))
                .setDuration(500);
        translationAnimator.start();
    }

    /**
     * Pulses the icon from 1 to 1.1 and back on each axis every 1500 ms, repeating until
     * cancelAnimators stops it.
     */
    public final void startLogoAnimation() {
        scaleXAnimator = ObjectAnimator.ofFloat(
                floatIconA, "scaleX", 1f, 1.1f, 1f
        ).setDuration(1500);
        scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleXAnimator.start();

        scaleYAnimator = ObjectAnimator.ofFloat(
                floatIconA, "scaleY", 1f, 1.1f, 1f
        ).setDuration(1500);
        scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleYAnimator.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Back does not close the sheet directly. It dismisses any progress dialog and shows the exit
     * dialog.
     */
    @Override
    public void onBackPressed() {
        AppUtil.safeDismiss(progressDialog);
        showExitDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the activity result to the QQ SDK together with QQLogin's listener, which is how
        // the QQ authorization result reaches afterQQLogin.
        Tencent.onActivityResultData(requestCode, resultCode, data,
                QQLogin.getInstance().getListener());
    }

    /**
     * Acts only when thirdPartyLogin exists, which onCreate guarantees. The credentials are stored
     * first because loginWithPlatform and loginWeChat read them from the fields; openId is not
     * sent in the server query itself.
     */
    @Override
    public void afterWeiXinLogin(String openId, String accessToken, String unionId) {
        if (thirdPartyLogin != null) {
            AppUtil.safeDismiss(progressDialog);
            this.openId = openId;
            this.accessToken = accessToken;
            this.unionId = unionId;
            ColorvEvent.onEvent(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length,
                    ColorvEvent.EVENT_WECHAT_LOGIN.wechat_auth_success.ordinal());
            ColorvEvent.onEvent(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length,
                    ColorvEvent.EVENT_WECHAT_LOGIN.wechat_login_next.ordinal());
            loginWithPlatform("weixin");
        }
    }

    @Override
    public void afterQQLogin(String openId, String accessToken, String unionId) {
        if (thirdPartyLogin != null) {
            AppUtil.safeDismiss(progressDialog);
            this.openId = openId;
            this.accessToken = accessToken;
            this.unionId = unionId;
            ColorvEvent.onEvent(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length,
                    ColorvEvent.EVENT_QQ_LOGIN.qq_auth_success.ordinal());
            ColorvEvent.onEvent(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length,
                    ColorvEvent.EVENT_QQ_LOGIN.qq_login_next.ordinal());
            loginWithPlatform("qq");
        }
    }

    /**
     * Weibo authorization results are ignored on this screen.
     */
    public void afterWeiBoLogin(String openId, String accessToken, String unionId, String uid, String userToken) {

    }


    /**
     * The dialog is copied into a final local so that the 5-second delayed dismissal closes this
     * exact dialog, even if progressDialog has been replaced by then.
     */
    public final void wechatLogin() {
        progressDialog = AppUtil.showProgressDialog(this,
                MyApplication.getToString(R.string.logining));
        final CustomProgressDialog authDialog = progressDialog;
        StatUtil.onEvent(10039);
        WeChatLogin.getInstance().login(this, this);
        MyApplication.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtil.safeDismiss(authDialog);
            }
        }, 5000);
    }

    /**
     * Same pattern as wechatLogin, using the QQ SDK and its own event ID.
     */
    public final void qqLogin() {
        progressDialog = AppUtil.showProgressDialog(this,
                MyApplication.getToString(R.string.logining));
        final CustomProgressDialog authDialog = progressDialog;
        StatUtil.onEvent(10040);
        QQLogin.getInstance().login(this, this);
        MyApplication.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtil.safeDismiss(authDialog);
            }
        }, 5000);
    }

    /**
     * Closes this sheet, then opens RegisterAndLoginActivity with login=true and the same routing
     * extras.
     */
    public final void jumpToRegister() {
        AppUtil.safeDismiss(progressDialog);
        finishActivity();
        RegisterAndLoginActivity.showActivity(this,
                true, newTask, route, lastPage, action);
    }

    /**
     * 微信或者qq登录的请求
     */
    public final void loginWithPlatform(final String type) {
        // A second authorization callback that arrives while a request is in flight is dropped.
        // The flag is cleared only when handleBindResult finishes.
        if (isRequesting) return;
        isRequesting = true;
        new AsyncTask<String, String, String>() {
            @Override
            public String doInBackground(String... params) {
                // Runs on the shared thread pool and reads accessToken and unionId at that moment.
                // The returned string is the raw JSON that handleBindResult parses.
                return ServerApi.getUnionLoginInfo(type, accessToken, unionId);
            }

            @Override
            public void onPostExecute(String result) {
                // onPostExecute runs on the main thread, so handleBindResult can build dialogs and
                // show toasts.
                handleBindResult(result, type);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Expects {"state":200,"data":{...}}. Any other state shows a network-error toast. A missing
     * key or a wrong type throws JSONException, which is logged; no dialog appears and no login
     * happens.
     */
    public final void handleBindResult(String result, String type) {
        bindType = type;
        bindParams = new HashMap<>();
        bindParams.put("bindType", bindType);

        try {
            JSONObject jsonObject = new JSONObject(result);
            int state = jsonObject.getInt("state");
            if (state == 200) {
                JSONObject responseData = (JSONObject) jsonObject.get("data");
                boolean showDialog = responseData.getBoolean("show_dialog");

                // show_dialog=true means an existing account conflicts with this one. Every dialog
                // and user field below is required, and a single missing key ends in the catch
                // block.
                if (showDialog) {
                    String cancelMsg = responseData.getString("dialog_left_text");
                    String okMsg = responseData.getString("dialog_right_text");
                    String titleMsg = responseData.getString("dialog_title");
                    String platform = responseData.getString("platform");
                    telNumber = responseData.getString("tel_number");
                    autoBindFlag = responseData.getInt("auto_bind");
                    JSONObject userJS = (JSONObject) responseData.get("user");
                    String iconUrl = userJS.getString("icon_url");
                    String name = userJS.getString("name");
                    int userId = userJS.getInt("id");
                    String phone = userJS.getString("phone");

                    AlertDialog.Builder builder = new AlertDialog.Builder(DefaultWechatLoginActivity.this);
                    View dialogView = View.inflate(DefaultWechatLoginActivity.this,
                            R.layout.dialog_conflict_account_tip, null);
                    TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
                    tvTitle.setText(titleMsg);
                    TextView tvCancel = (TextView) dialogView.findViewById(R.id.btn_cancel);
                    tvCancel.setText(cancelMsg);
                    TextView tvOk = (TextView) dialogView.findViewById(R.id.btn_ok);
                    tvOk.setText(okMsg);

                    HeadIconView userIconV = (HeadIconView) dialogView.findViewById(R.id.head_icon_view);
                    userIconV.setUserIcon(userId, iconUrl, 0);
                    TextView userNameTv = (TextView) dialogView.findViewById(R.id.tv_user_name);
                    userNameTv.setText(name);
                    TextView userPhoneTv = (TextView) dialogView.findViewById(R.id.tv_user_phone);
                    userPhoneTv.setText(phone);

                    builder.setView(dialogView);
                    bindDialog = builder.create();

                    // Only the values 0 and 1 log a display event. Any other auto_bind value shows
                    // the dialog without one.
                    if (autoBindFlag == 0) {
                        StatUtil.onEvent(52603001);
                    } else if (autoBindFlag == 1) {
                        //需要授权自动绑定
                        StatUtil.onEvent(52603004, bindParams);
                    }

                    tvOk.setOnClickListener(new View.OnClickListener() {
                        @SensorsDataInstrumented
                        @Override
                        public void onClick(View v) {
                            // Requests an SMS code for the conflicting number with scene
                            // "login_v4". The result comes back through onGetverify.
                            bindPresenter.sendVerifyCode(telNumber, "login_v4");
                            bindDialog.dismiss();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });

                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @SensorsDataInstrumented
                        @Override
                        public void onClick(View v) {
                            if (autoBindFlag == 0) {
                                StatUtil.onEvent(52603002);
                            } else if (autoBindFlag == 1) {
                                //取消授权绑定，登录
                                StatUtil.onEvent(52603005, bindParams);
                            }
                            // Declining the bind logs in with the current platform and sets
                            // needHint=true, so loginSuccess shows the success toast. This
                            // listener does not dismiss the dialog; loginEvent does that once
                            // login succeeds.
                            if (TextUtils.equals("weixin", bindType)) {
                                loginWeChat(true);
                            } else if (TextUtils.equals("qq", bindType)) {
                                loginQq(true);
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });

                    bindDialog.show();
                } else {
                    // With no conflict, the login proceeds immediately, and no success toast is
                    // shown.
                    if (TextUtils.equals("weixin", bindType)) {
                        loginWeChat(false);
                    } else if (TextUtils.equals("qq", bindType)) {
                        loginQq(false);
                    }
                }
            } else {
                Toast.makeText(DefaultWechatLoginActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        } finally {
            // Clears the guard on every outcome, including parse failures, so a later
            // authorization can try again.
            isRequesting = false;
        }
    }

    /**
     * Uses the credentials saved by the authorization callback. The result arrives through
     * loginSuccess, needBindPhone or loginFail.
     */
    public final void loginWeChat(boolean needHint) {
        progressDialog = AppUtil.showProgressDialog(this,
                MyApplication.getToString(R.string.logining));
        thirdPartyLogin.loginWeixin(openId, accessToken, unionId, whatToDo);
        showLoginHint = needHint;
    }

    public final void loginQq(boolean needHint) {
        progressDialog = AppUtil.showProgressDialog(this,
                MyApplication.getToString(R.string.logining));
        thirdPartyLogin.loginQQ(openId, accessToken, unionId, whatToDo);
        showLoginHint = needHint;
    }

    @Override
    public void onCheckPhoneNumError() {
    }

    /**
     * An empty errMsg is treated as failure: a toast is shown and nothing else happens. For a
     * non-empty message, codes 401001, 401002 and 401 stop silently. Any other code opens
     * VerifyCodeActivity: the basic form when autoBindFlag is 0, and otherwise the form that also
     * carries the token, unionId and bindType.
     */
    @Override
    public void onGetverify(int response, int loginSources, String errMsg) {
        if (!ValidationUtils.isStringNotEmpty(errMsg)) {
            ToastUtils2.showShortToast(this, "获取验证码失败，请检查重试！");
            return;
        }

        if (response != 401001 && response != 401002 && response != 401) {
            if (autoBindFlag == 0) {
                //跳转到验证码界面
                StatUtil.onEvent(52603003);
                VerifyCodeActivity.showActivity(DefaultWechatLoginActivity.this,
                        telNumber, true, false, false,
                        false, false, route, lastPage, action);
            } else {
                //跳转到验证码界面
                StatUtil.onEvent(52603006, bindParams);
                VerifyCodeActivity.showActivity(DefaultWechatLoginActivity.this,
                        telNumber, true, false, false,
                        false, false, route, lastPage, action, true,
                        accessToken, unionId, bindType);
            }
        }
    }

    @Override
    public void onGetverifyVoice(int response, int loginSources, String errMsg) {
    }

    @Override
    public void onCancel(String msg) {
    }

    @Override
    public void onFail(String msg) {
    }

    /**
     * The confirm button starts a WeChat login directly, skipping the checkbox check that onClick
     * performs. The cancel button dismisses the dialog and slides the sheet out.
     */
    public final void showExitDialog() {
        StatUtil.onEvent(52006005);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.dialog_login_exit, null);
        builder.setView(dialogView);
        final AlertDialog b = builder.create();

        dialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                StatUtil.onEvent(52006007);
                wechatLogin();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                StatUtil.onEvent(52006006);
                b.dismiss();
                slideOutAndFinish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        b.show();
    }

    public final void slideOutAndFinish() {
        // protect against the exit animation being started more than once
        if (exiting) return;
        exiting = true;
        // clearAnimation removes view Animations only. The running slide-up ObjectAnimator is
        // cancelled separately in the next step.
        contentLayout.clearAnimation();
        // 防止退出动画和上移动画重叠
        if (translationAnimator != null && translationAnimator.isRunning()) {
            translationAnimator.cancel();
        }
        // Stops the icon pulse so it does not keep running during the exit.
        cancelAnimators();
        // A local animator, separate from the field. It moves from the fixed -247dp offset back to
        // 0 over 500 ms.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(contentLayout, "translationY", AppUtil.dp2px(-247f), 0f)
                .setDuration(500);
        translationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        translationAnimator.start();
        // The activity finishes only in onAnimationEnd, so the sheet is fully lowered before the
        // closing transition plays.
        translationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finishActivity();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
}
