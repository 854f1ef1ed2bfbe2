/*
 * Runs a login screen that signs the user in mainly through WeChat authorization, with a separate
 * link to the register-and-login screen. The screen is opened through showActivity with JSON page
 * data, which onCreate parses into route, lastPage, action, whatToDo, newTask and mainPageData.
 * After WeChat authorization, afterWeiXinLogin stores the tokens and loginWithPlatform asks the
 * server in the background whether binding is needed. handleBindCheckResponse then either shows a
 * bind-phone dialog or logs in through loginPresenter, and the presenter's outcome comes back
 * through the LoginCallback methods. loginSucc posts a LoginEvent, and loginEvent on this activity
 * turns that into navigation to a landing screen or MainActivity.
 */
package cn.galvivo.modules.login_register.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.LoginSuccessNextAction;
import cn.galvivo.consts.ColorvEvent;
import cn.galvivo.consts.Settings;
import cn.galvivo.modules.login_register.model.DefaultLoginPageData;
import cn.galvivo.modules.login_register.model.MainPageTransformData;
import cn.galvivo.modules.main.model.bean.AlipayBonusInfo;
import cn.galvivo.modules.main.ui.activity.FriendLinkActivity;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.modules.main.ui.activity.SimpleH5Activity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.server.handler.film.QQLogin;
import cn.galvivo.ui.activity.LandingAlbumActivity;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.SettingPreference;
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

import api.ApiClient;

import app.business.ThirdPartyLogin;

import app.config.WebUrls;

import app.login.presenter.PhoneAccountManager;

import callback.LoginCallback;
import callback.ThirdLoginCallback;

import json.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import navigation.PushJumpHandler;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import wechat.WeChatLogin;

public class DefaultLoginActivity extends BaseActivity implements View.OnClickListener, LoginCallback, ThirdLoginCallback, PhoneAccountManager.PhoneVerifyListener {

    public ThirdPartyLogin loginPresenter;

    public PhoneAccountManager loginHelper;

    public TextView agreementText;

    public CheckBox agreementCheckBox;

    public String telNumber;

    public int autoBind;

    public CustomProgressDialog progressDialog;

    public AlertDialog bindDialog;

    public String authAccessToken;

    public String authUnionId;

    public String authOpenId;

    public String whatToDo;

    public String bindType;

    public boolean isLogin;

    public Map<String, String> eventParams;

    public String route;

    public String lastPage;

    public boolean newTask;

    public String action;

    public boolean thirdLoginInProgress;

    public MainPageTransformData mainPageData;

    /**
     * Static accessors that take the activity as an argument, one per field or method; the
     * anonymous click listeners, runnables and AsyncTask below reach the activity's state through
     * them instead of through the outer instance.
     */
    public static CheckBox getAgreementCheckBox(DefaultLoginActivity activity) {
        return activity.agreementCheckBox;
    }

    public static void callStartAuthLogin(DefaultLoginActivity activity) {
        activity.startAuthLogin();
    }

    public static void callLoginWithAuthInfo(DefaultLoginActivity activity, boolean isPhoneFirst) {
        activity.loginWithAuthInfo(isPhoneFirst);
    }

    public static Activity getActivity(DefaultLoginActivity activity) {
        return activity.activity;
    }

    public static void callNavigateToMain(DefaultLoginActivity activity) {
        activity.navigateToMain();
    }

    public static String getAuthAccessToken(DefaultLoginActivity activity) {
        return activity.authAccessToken;
    }

    public static String getAuthUnionId(DefaultLoginActivity activity) {
        return activity.authUnionId;
    }

    public static void callHandleBindCheckResponse(DefaultLoginActivity activity, String data, String platform) {
        activity.handleBindCheckResponse(data, platform);
    }

    public static CustomProgressDialog getProgressDialog(DefaultLoginActivity activity) {
        return activity.progressDialog;
    }

    public static String getTelNumber(DefaultLoginActivity activity) {
        return activity.telNumber;
    }

    public static PhoneAccountManager getLoginHelper(DefaultLoginActivity activity) {
        return activity.loginHelper;
    }

    public static AlertDialog getBindDialog(DefaultLoginActivity activity) {
        return activity.bindDialog;
    }

    public static int getAutoBind(DefaultLoginActivity activity) {
        return activity.autoBind;
    }

    /**
     * The page data travels as a JSON string under the key "DefaultLoginPageData", which onCreate
     * reads back; if newTask is set, the intent is launched through PushJumpHandler.launchIntent
     * rather than plain startActivity.
     */
    public static void showActivity(Context context, DefaultLoginPageData loginData) {
        Intent intent = new Intent(context, DefaultLoginActivity.class);
        String loginParam = JsonUtil.toJson(loginData);
        intent.putExtra("DefaultLoginPageData", loginParam);
        if (loginData.getNewTask()) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * Must run after setContentView, since it looks up views from activity_find_new_login.
     */
    public final void initView() {
        findViewById(R.id.btn_phone_login).setOnClickListener(this);
        findViewById(R.id.layout_register).setOnClickListener(this);

        agreementText = findViewById(R.id.register_pre_text);
        agreementText.setText(buildAgreementText());
        // ClickableSpan links in a TextView respond to taps only with LinkMovementMethod set; the
        // transparent highlight colour stops a tapped span from being painted with a coloured
        // block.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(Color.TRANSPARENT);
        agreementCheckBox = (CheckBox) findViewById(R.id.cb_agreement);
    }

    /**
     * Starts WeChat authorization behind a progress dialog; the result arrives later in
     * afterWeiXinLogin.
     */
    public final void startAuthLogin() {
        progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(R.string.wait_please));
        // The dialog is captured in a local so that the 5000 ms timeout below dismisses this
        // particular dialog, even if progressDialog is reassigned by a later login step before
        // then.
        final CustomProgressDialog authDialog = progressDialog;
        StatUtil.onEvent(10039);
        WeChatLogin.getInstance().login(this, this);
        MyApplication.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtil.safeDismiss(authDialog);
            }
        }, 1000 * 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_new_login);
        Intent intent = getIntent();

        // The phone helper is created and given this listener before the extra is checked, so it
        // exists even on the early-finish paths below.
        loginHelper = new PhoneAccountManager();
        loginHelper.setPhoneVerifyListener(this);

        String loginParam = intent.getStringExtra("DefaultLoginPageData");
        // The screen has nothing to show without its page data, so a missing extra or a JSON
        // string that parses to null finishes the activity at once.
        if (loginParam == null) {
            finish();
            return;
        }
        DefaultLoginPageData loginData = JsonUtil.fromJson(loginParam, DefaultLoginPageData.class);
        if (loginData == null) {
            finish();
            return;
        }
        route = loginData.getRoute();
        lastPage = loginData.getLastpage();
        action = loginData.getAction();
        whatToDo = loginData.getWhattodo();
        newTask = loginData.getNewTask();
        mainPageData = loginData.getMainPageData();

        // The presenter is created with this activity as both its context and its callback, and is
        // only created once parsing succeeds; afterQQLogin and afterWeiXinLogin do nothing while
        // it is null.
        loginPresenter = new ThirdPartyLogin(this, this);
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the Tencent SDK so that a QQ authorization flow can deliver its
        // outcome to the QQLogin listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, QQLogin.getInstance().getListener());

        // Request code 100 is used by all three landing screens started in navigateAfterLogin;
        // whatever result code they return, the user is sent on to MainActivity and this screen
        // closes.
        if (requestCode == 100) {
            navigateToMain();
            finishActivity();
        }
    }

    /**
     * Dismisses any pending wait dialog before handing over to RegisterAndLoginActivity, passing
     * along the newTask, route, lastPage and action values parsed in onCreate.
     */
    public final void openRegisterAndLogin() {
        AppUtil.safeDismiss(progressDialog);
        RegisterAndLoginActivity.showActivity(activity, true, newTask, route, lastPage, action);
    }


    /**
     * Builds one line from four segments: the leading text, the service agreement link, the plain
     * connector "和", and the privacy policy link.
     */
    public final SpannableStringBuilder buildAgreementText() {
        return new SpanUtils()
                .append(getString(R.string.text_register_pre))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(@NonNull View widget) {
                        // Tapping the leading text toggles the agreement checkbox, so the whole
                        // sentence acts as the checkbox label.
                        getAgreementCheckBox(DefaultLoginActivity.this).setChecked(!getAgreementCheckBox(DefaultLoginActivity.this).isChecked());
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        // Grey and without underline, so the leading text does not look like a
                        // link even though it is clickable.
                        ds.setColor(Color.parseColor("#999999"));
                        ds.setUnderlineText(false);
                    }
                })
                .append(getString(R.string.service_agreement))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(@NonNull View widget) {
                        StatUtil.onEvent(52403003);
                        SimpleH5Activity.showActivity(DefaultLoginActivity.this, WebUrls.userAgreementUrl);
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        // The two document links share the same blue colour, with no underline.
                        ds.setColor(Color.parseColor("#5588be"));
                        ds.setUnderlineText(false);
                    }
                })
                .append("和")
                .append(getString(R.string.private_policy))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(@NonNull View widget) {
                        SimpleH5Activity.showActivity(DefaultLoginActivity.this, WebUrls.privacyPolicyUrl);
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#5588be"));
                        ds.setUnderlineText(false);
                    }
                })
                .create();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_phone_login:
                // Without the agreement ticked, the privacy dialog is shown first; confirming runs
                // the application's post-consent initialization and then starts authorization,
                // while cancelling only shows a reminder toast.
                if (!agreementCheckBox.isChecked()) {
                    CommonDialog.showPrivacyAgreement(this, new CommonDialog.ActionListener() {
                        @Override
                        public void onConfirm() {
                            MyApplication.sInstance.initAfterAgreePolicy();
                            callStartAuthLogin(DefaultLoginActivity.this);
                        }

                        @Override
                        public void onCancel() {
                            ToastUtils2.showShortToast(getText(R.string.service_agreement_tip));
                        }
                    });
                } else {
                    // Event 52403001 is recorded only when the box was already ticked, not when
                    // login goes through the privacy dialog.
                    StatUtil.onEvent(52403001);
                    startAuthLogin();
                }

                break;
            case R.id.layout_register:
                StatUtil.onEvent(52403002);
                openRegisterAndLogin();
                break;

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginEvent(LoginEvent event) {
        // Only events whose message is "login" are acted on; the login_history flag is set to 1
        // and any bind dialog still open is closed before navigation.
        if ("login".equals(event.getMsg())) {
            MyPreference.INSTANCE.setAttributeInt("login_history", 1);
            if (bindDialog != null && bindDialog.isShowing()) {
                bindDialog.dismiss();
            }
            // 登录成功后，判断是否需要显示引导页面
            navigateAfterLogin();
        }
    }

    @Override
    public void onFail(String desp) {

    }

    @Override
    public void onCancel(String desp) {

    }

    public void afterWeiBoLogin(String uid, String token, String expiresIn, String openId, String unionId) {

    }

    /**
     * QQ authorization goes straight to the presenter with whatToDo, skipping the server bind
     * check that WeChat goes through; stat events are sent before and after the call.
     */
    @Override
    public void afterQQLogin(String openId, String accessToken, String unionId) {
        if (loginPresenter != null) {
            AppUtil.safeDismiss(progressDialog);
            ColorvEvent.onEvent(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length, ColorvEvent.EVENT_QQ_LOGIN.qq_auth_success.ordinal());
            loginPresenter.loginQQ(openId, accessToken, unionId, whatToDo);
            ColorvEvent.onEvent(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length, ColorvEvent.EVENT_QQ_LOGIN.qq_login_next.ordinal());
        }
    }

    @Override
    public void afterWeiXinLogin(String openId, String accessToken, String unionId) {
        // Nothing happens if the presenter was never created, which is the case when onCreate
        // finished early.
        if (loginPresenter != null) {
            AppUtil.safeDismiss(progressDialog);
            // These three values are kept for later steps: the bind check reads the token and
            // union id, loginWithAuthInfo sends all three, and onGetverify passes the token and
            // union id on to VerifyCodeActivity.
            this.authOpenId = openId;
            this.authAccessToken = accessToken;
            this.authUnionId = unionId;
            ColorvEvent.onEvent(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length, ColorvEvent.EVENT_WECHAT_LOGIN.wechat_auth_success.ordinal());
            loginWithPlatform("weixin");
            ColorvEvent.onEvent(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length, ColorvEvent.EVENT_WECHAT_LOGIN.wechat_login_next.ordinal());
        }
    }

    /**
     * Both WeChat and QQ state events are sent with success=true, because this callback does not
     * say which platform finished. A non-empty route is jumped to inside loginSucc(true).
     */
    @Override
    public void loginSuccess() {
        AppUtil.safeDismiss(progressDialog);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("success", true);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        ColorvEvent.onEvent(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length, ColorvEvent.EVENT_WECHAT_LOGIN.wechat_login_state.ordinal(), jsonObject);
        ColorvEvent.onEvent(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length, ColorvEvent.EVENT_QQ_LOGIN.qq_login_state.ordinal(), jsonObject);

        // The current user id is joined to an empty string to turn it into the String the
        // analytics call expects.
        MobclickAgent.onProfileSignIn("" + ServerHandler.getCurrentUserId()); // 友盟：统计登录的用户
        loginSucc(true);
        // The bonus lookup runs after loginSucc, so any route it jumps to is opened after the
        // route jump done inside loginSucc.
        jumpToBonusRoute();
    }

    @Override
    public void loginFail() {
        AppUtil.safeDismiss(progressDialog);
        // A failed login closes this screen without opening any other screen.
        finish();
    }

    @Override
    public void needBindPhone(boolean isNewUser) {
        AppUtil.safeDismiss(progressDialog);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("success", true);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        ColorvEvent.onEvent(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length, ColorvEvent.EVENT_WECHAT_LOGIN.wechat_login_state.ordinal(), jsonObject);
        ColorvEvent.onEvent(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length, ColorvEvent.EVENT_QQ_LOGIN.qq_login_state.ordinal(), jsonObject);
        // Only new users are sent to ThirdBindPhoneActivity; for existing users this callback just
        // closes the dialog and sends the stat events. The third flag is true when ServerHandler
        // has no current login string.
        if (isNewUser) {
            ThirdBindPhoneActivity.showActivity(this, null, true,
                    ValidationUtils.isStringEmpty(ServerHandler.getCurrentLogin()), false, route, lastPage, action);
        }
    }

    /**
     * The route is a JSON object string; if it cannot be parsed, the error is logged and no jump
     * is made.
     */
    public final void jumpToRoute(String routeJson) {
        try {
            JSONObject json = new JSONObject(routeJson);
            UnifyJumpHandler.INS.jump(this, json, false);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Navigation is posted 50 ms later rather than run inline. landing_page 1, 2 or 3 opens a
     * landing screen with request code 100; any other value, including the default 0, goes to
     * MainActivity. The landing screens leave this activity open until onActivityResult; every
     * other branch finishes it.
     */
    public final void navigateAfterLogin() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When isShowNotice is false, no landing screen is considered and the user goes
                // straight to MainActivity.
                if (Settings.getInstance().isShowNotice()) {
                    int defaultPage = SettingPreference.INSTANCE.getAttributeInt("landing_page", 0);
                    if (defaultPage == 1) {
                        Intent intent = new Intent(getActivity(DefaultLoginActivity.this), LandingAlbumActivity.class);
                        startActivityForResult(intent, 100);
                    } else if (defaultPage == 2) {
                        // This landing screen is addressed by its class name string instead of a
                        // class reference.
                        Intent intent = new Intent().setClassName(DefaultLoginActivity.this, "cn.galvivo.modules.main.ui.activity.LandingMusicActivity");
                        startActivityForResult(intent, 100);
                    } else if (defaultPage == 3) {
                        Intent intent = new Intent(DefaultLoginActivity.this, FriendLinkActivity.class);
                        startActivityForResult(intent, 100);
                    } else {
                        callNavigateToMain(DefaultLoginActivity.this);
                        finishActivity();
                    }
                } else {
                    callNavigateToMain(DefaultLoginActivity.this);
                    finishActivity();
                }
            }
        }, 50);
    }

    /**
     * The launch extras from mainPageData are copied only when it is non-null, and custom_content
     * only when it is non-empty, so MainActivity gets none of them for a plain login.
     */
    public final void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        if (mainPageData != null) {
            intent.putExtra("from_start", mainPageData.getFrom_start());
            intent.putExtra("isPushStart", mainPageData.isPushStart());
            intent.putExtra("isH5Start", mainPageData.isH5Start());
            intent.putExtra("uri", mainPageData.getUri());
            if (ValidationUtils.isStringNotEmpty(mainPageData.getCustom_content())) {
                LogUtil.debug("StartActivity -> ", mainPageData.getCustom_content());
                intent.putExtra("custom_content", mainPageData.getCustom_content());
            }
        }

        startActivity(intent);
    }

    /**
     * 跳转任务
     */
    public final void jumpToBonusRoute() {
        // Hides the soft keyboard before the request, since a jump to another screen may follow.
        KeyboardUtils.hideSoftInput(this);

        // 跳转红包页面
        ApiClient.getInstance().getApiService().getLoginTaskNotice().enqueue(new Callback<BaseResponse<AlipayBonusInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<AlipayBonusInfo>> call, Response<BaseResponse<AlipayBonusInfo>> response) {
                // A jump happens only when the body has state 200 and carries a non-null route;
                // any other response, or a network failure, is silently ignored.
                if (response.body() != null && response.body().state == 200) {
                    AlipayBonusInfo alipayBonusInfo = response.body().data;
                    if (alipayBonusInfo != null && alipayBonusInfo.route != null) {
                        UnifyJumpHandler.INS.jump(DefaultLoginActivity.this, alipayBonusInfo.route, false);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<AlipayBonusInfo>> call, Throwable t) {

            }
        });
    }

    /**
     * Posts the login event first, then starts push work, marks the result as RESULT_OK for any
     * caller waiting on this activity, and triggers the contact upload when needed.
     */
    public final void loginSucc(boolean dealNextAction) {
        EventBus.getDefault().post(new LoginEvent("login"));
        AppUtil.startPushWork(this);
        setResult(RESULT_OK);

        ServerApi.uploadContactsIfNeeded();

        if (dealNextAction) {
            // The follow-up action is posted only when both lastPage and action are non-empty; the
            // first argument of the event is always an empty string here.
            if (ValidationUtils.isStringNotEmpty(lastPage) && ValidationUtils.isStringNotEmpty(action)) {
                EventBus.getDefault().post(new LoginSuccessNextAction("", lastPage, action));
            }

            if (ValidationUtils.isStringNotEmpty(route)) {
                jumpToRoute(route);
            }
        }
    }

    /**
     * Logs in with the stored WeChat values and always passes "RegisterAndLogin" as the whattodo
     * value, unlike the QQ path, which passes the whatToDo from the page data.
     */
    public final void loginWithAuthInfo(final boolean isPhoneFirst) {
        progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(R.string.wait_please));
        loginPresenter.loginWeixin(authOpenId, authAccessToken, authUnionId, "RegisterAndLogin");
        // isPhoneFirst is true only when the user declined binding in the dialog; the toast then
        // appears 2000 ms later, whatever the login outcome is.
        if (isPhoneFirst) {
            MyApplication.getUiHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.showShortToast("登录成功");
                }
            }, 1000 * 2);
        }
    }

    /**
     * Only one bind check runs at a time: a second call made while the flag is set returns at
     * once. The flag is cleared in the finally block of handleBindCheckResponse.
     */
    public final void loginWithPlatform(final String platform) {
        if (thirdLoginInProgress) {
            return;
        }
        thirdLoginInProgress = true;
        new AsyncTask<String, String, String>() {
            @Override
            public String doInBackground(String... voids) {
                // Runs on the thread pool, so the token and union id stored by afterWeiXinLogin
                // are read through the static accessors off the main thread.
                return ServerApi.getUnionLoginInfo(platform, getAuthAccessToken(DefaultLoginActivity.this), getAuthUnionId(DefaultLoginActivity.this));
            }

            @Override
            public void onPostExecute(String result) {
                // A result that arrives after the activity has started finishing is dropped, so no
                // dialog or login is started on a closing screen.
                if (isFinishing()) {
                    return;
                }
                callHandleBindCheckResponse(DefaultLoginActivity.this, result, platform);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Back always opens MainActivity, carrying any launch extras, before this screen closes; the
     * super call comes after finishActivity.
     */
    @Override
    public void onBackPressed() {
        navigateToMain();
        finishActivity();
        super.onBackPressed();
    }

    /**
     * Guards against calling finish twice, since several paths, such as onActivityResult,
     * navigateAfterLogin and onBackPressed, can all reach it.
     */
    public void finishActivity() {
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Handles the bind-check reply. Every path ends in the finally block, which clears
     * thirdLoginInProgress, including a non-200 state that shows the network-error toast and
     * returns early.
     */
    public final void handleBindCheckResponse(String data, String platform) {
        bindType = platform;
        eventParams = new HashMap<>();
        eventParams.put("bindType", bindType);
        try {
            JSONObject json = new JSONObject(data);
            if (json.getInt("state") != 200) {
                Toast.makeText(DefaultLoginActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject jData = (JSONObject) json.get("data");
            // show_dialog false skips the dialog and logs in with the WeChat values directly; true
            // needs every dialog field below, and any missing key throws a JSONException that is
            // only logged, so neither the dialog nor the login happens.
            boolean showDialog = jData.getBoolean("show_dialog");
            if (showDialog) {
                String leftText = jData.getString("dialog_left_text");
                String rightText = jData.getString("dialog_right_text");
                String title = jData.getString("dialog_title");
                jData.getString("platform");
                telNumber = jData.getString("tel_number");
                // auto_bind is kept because the stat events and onGetverify branch on it: 0 sends
                // plain events, 1 sends events with the bindType parameters, and any other value
                // sends no event here but takes the non-zero branch in onGetverify.
                autoBind = jData.getInt("auto_bind");
                JSONObject userInfo = (JSONObject) jData.get("user");
                String iconUrl = userInfo.getString("icon_url");
                String name = userInfo.getString("name");
                int userId = userInfo.getInt("id");
                String phone = userInfo.getString("phone");

                AlertDialog.Builder builder = new AlertDialog.Builder(DefaultLoginActivity.this);
                View parseView = View.inflate(DefaultLoginActivity.this, R.layout.bind_phone_dialog, null);
                ((TextView) parseView.findViewById(R.id.tv_title)).setText(title);
                ((TextView) parseView.findViewById(R.id.tv_cancel)).setText(leftText);
                ((TextView) parseView.findViewById(R.id.tv_confirm)).setText(rightText);
                ((HeadIconView) parseView.findViewById(R.id.hiv_head)).setUserIcon(userId, iconUrl, 0);
                ((TextView) parseView.findViewById(R.id.tv_username)).setText(name);
                ((TextView) parseView.findViewById(R.id.tv_phone)).setText(phone);
                builder.setView(parseView);
                bindDialog = builder.create();

                if (getAutoBind(DefaultLoginActivity.this) == 0) {
                    StatUtil.onEvent(52603001);
                } else if (getAutoBind(DefaultLoginActivity.this) == 1) {
                    StatUtil.onEvent(52603004, eventParams);
                }

                parseView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Confirming requests a "login_v4" verification code for the
                        // server-supplied number; the flow continues in onGetverify once the
                        // helper reports back.
                        getLoginHelper(DefaultLoginActivity.this).sendVerifyCode(getTelNumber(DefaultLoginActivity.this), "login_v4");
                        getBindDialog(DefaultLoginActivity.this).dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                parseView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Cancelling keeps the WeChat login but skips binding. The dialog is not
                        // dismissed here; loginEvent closes it once login succeeds.
                        if (getAutoBind(DefaultLoginActivity.this) == 0) {
                            StatUtil.onEvent(52603002);
                        } else if (getAutoBind(DefaultLoginActivity.this) == 1) {
                            StatUtil.onEvent(52603005, eventParams);
                        }
                        callLoginWithAuthInfo(DefaultLoginActivity.this, true);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                bindDialog.show();

            } else {
                callLoginWithAuthInfo(DefaultLoginActivity.this, false);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        } finally {
            thirdLoginInProgress = false;
        }
    }

    @Override
    public void onCheckPhoneNumError() {
    }

    @Override
    public void onGetverify(int result, int enableLength, String account) {
        if (ValidationUtils.isStringNotEmpty(account)) {
            // Result codes 401001, 401002 and 401 are deliberately given no action; any other
            // result with a non-empty account opens VerifyCodeActivity for telNumber.
            if (result == 401001 || result == 401002 || result == 401) {
            } else {
                if (autoBind == 0) {
                    StatUtil.onEvent(52603003);
                    VerifyCodeActivity.showActivity(DefaultLoginActivity.this, telNumber, true, false, false, false, false, route, lastPage, action);
                } else {
                    StatUtil.onEvent(52603006, eventParams);
                    VerifyCodeActivity.showActivity(DefaultLoginActivity.this, telNumber, true, false, false, false, false, route, lastPage, action, true, authAccessToken, authUnionId, bindType);
                }
            }
        } else {
            // An empty account means no code was obtained, so the user gets a retry toast and
            // stays on this screen.
            ToastUtils2.showShortToast(this, "获取验证码失败，请检查重试！");
        }
    }

    @Override
    public void onGetverifyVoice(int result, int enableLength, String account) {

    }
}
