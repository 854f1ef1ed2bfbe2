/*
 * Runs the phone-number login screen and the WeChat and QQ login buttons. The static launchers
 * first pick which login screen to open. Here, the phone field is reformatted on every edit and
 * unlocks the next button at 13 characters. A verify-code request then leads to the code, password
 * or set-password screen, depending on the server's reply. A third-party login first fetches
 * credentials, then asks the server whether an existing phone account should be bound: the answer
 * either shows a bind dialog or logs in directly through ThirdPartyLogin. Success arrives through
 * listener callbacks and an EventBus LoginEvent, and every follow-up screen receives the route,
 * lastPage and action values.
 */
package cn.galvivo.modules.login_register.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import analytics2.StatUtil;
import api.ApiClient;
import app.business.ThirdPartyLogin;
import callback.LoginCallback;
import callback.ThirdLoginCallback;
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
import cn.galvivo.modules.main.ui.activity.StartActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.server.handler.film.QQLogin;
import cn.galvivo.ui.activity.LandingAlbumActivity;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.EditTextWithDel;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.PolicyDialogUtil;
import cn.galvivo.util.SettingPreference;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.KeyboardUtils;
import cn.galvivo.utilcode.util.SpanUtils;
import cn.galvivo.utils.ActivityManagerUtils;
import cn.galvivo.utils.event.LoginEvent;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import app.config.WebUrls;

import format.PhoneNumberFormat;

import app.im.ImSdkManager;

import app.util2.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import navigation.PushJumpHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.login.presenter.PhoneAccountManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import wechat.WeChatLogin;

/**
 * Implements all five listener interfaces so that PhoneAccountManager, ThirdPartyLogin and the
 * WeChat and QQ login wrappers all call back into this one instance; each callback dismisses
 * whichever progress dialog it owns before acting.
 */
public class RegisterAndLoginActivity extends BaseActivity
        implements View.OnClickListener, PhoneAccountManager.PhoneVerifyListener, ThirdLoginCallback, LoginCallback, PhoneAccountManager.AccountListener {

    /**
     * Intent extra keys written by launchActivity and read back in onCreate; when a
     * DefaultLoginPageData arrives under "StartLoginPageData", onCreate reads the three values
     * from it instead and ignores these extras.
     */
    private static final String ROUTE = "route";
    public static final String LOGIN = "login";
    public static final String LASTPAGE = "lastpage";
    public static final String ACTION = "action";
    private String route;
    private String lastPage;
    private String action;
    private PhoneAccountManager presenter;
    public boolean isLogin;
    private CustomProgressDialog progressDialog;
    private EditTextWithDel phoneEditText;
    private TextView nextButton;
    private ImageView backButton;
    private TextView headerText;
    private LinearLayout bottomLayout;
    /**
     * Gradient end colors for buttonBackground, swapped in afterTextChanged; the disabled pair
     * repeats one color so the gradient renders flat, matching the solid color initView starts
     * with.
     */
    private int[] enabledColors = new int[]{Color.parseColor("#ff6600"), Color.parseColor("#f55a45")};
    private int[] disabledColors = new int[]{Color.parseColor("#ffc7c0"), Color.parseColor("#ffc7c0")};
    private GradientDrawable buttonBackground;
    private TextView phoneErrorText;
    /**
     * True only while the phone field holds exactly 13 characters; both send-code paths in onClick
     * do nothing while it is false.
     */
    public boolean isComplete;
    private CommonDialog tipDialog;
    private AlertDialog bindDialog;
    private ThirdPartyLogin loginHelper;
    private CustomProgressDialog loginProgressDialog;
    /**
     * Set only when launched with DefaultLoginPageData; together with lastPage equal to
     * StartActivity's class name it marks the start-screen path, on which loginSucc does not
     * finish and loginEvent decides where to go next.
     */
    private MainPageTransformData mainPageData;
    /**
     * Raised by navigateToMain so that the finish() that follows does not start a second
     * MainActivity through checkNeedBacktoMainActivity.
     */
    private boolean isNavigatingToMain = false;

    /**
     * Shorter overloads pass null for the omitted route, lastPage and action.
     */
    public static void showActivity(Context context, boolean isLogin, boolean newTask) {
        showActivity(context, isLogin, newTask, null);
    }

    public static void showActivity(Context context, boolean isLogin, boolean newTask, String route) {
        showActivity(context, isLogin, newTask, route, null, null);
    }

    /**
     * Chooses the screen: a login-history setting of 1 goes to HistoryLoginActivity, otherwise
     * OauthLoginActivity.useShanYan() returning true goes to OauthLoginActivity, otherwise this
     * activity opens through launchActivity; all three receive the same six arguments.
     */
    public static void showActivity(Context context, boolean isLogin, boolean newTask, String route, String lastPage, String action) {
        if (Settings.getInstance().getLoginHistory() == 1) {
            HistoryLoginActivity.showActivity(context, isLogin, newTask, route, lastPage, action);
        } else if (OauthLoginActivity.useShanYan()) {
            OauthLoginActivity.launchActivity(context, isLogin, newTask, route, lastPage, action);
        } else {
            launchActivity(context, isLogin, newTask, route, lastPage, action);
        }
    }

    /**
     * When the OAuth screen is not used, this activity opens with the page data and any
     * StartActivity tracked by ActivityManagerUtils is finished right after.
     */
    public static void showShanYanActivity(Context context, DefaultLoginPageData defaultLoginPageData) {
        if (OauthLoginActivity.useShanYan()) {
            OauthLoginActivity.launchActivity(context, defaultLoginPageData);
        } else {
            showActivity(context, defaultLoginPageData);
            ActivityManagerUtils.INS.finishActivity(StartActivity.class);
        }
    }

    /**
     * Passes the whole page data as one Parcelable extra; its getNewTask flag picks
     * PushJumpHandler.launchIntent over a plain startActivity, the same split launchActivity makes
     * with its newTask argument.
     */
    public static void showActivity(Context context, DefaultLoginPageData defaultLoginPageData) {
        Intent intent = new Intent(context, RegisterAndLoginActivity.class);
        intent.putExtra("StartLoginPageData", defaultLoginPageData);
        if (defaultLoginPageData.getNewTask()) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Null route, lastPage or action are written as null extras, which onCreate reads back as
     * null.
     */
    public static void launchActivity(Context context, boolean isLogin, boolean newTask, String route, String lastPage, String action) {
        Intent intent = new Intent(context, RegisterAndLoginActivity.class);
        intent.putExtra(ROUTE, route);
        intent.putExtra(LOGIN, isLogin);
        intent.putExtra(LASTPAGE, lastPage);
        intent.putExtra(ACTION, action);
        if (newTask) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Copies the start-screen flags from mainPageData into the MainActivity intent, adding
     * custom_content only when it is non-empty; this does not finish the activity, so every caller
     * follows it with finishActivity.
     */
    private void navigateToMain() {
        isNavigatingToMain = true;
        Intent intent = new Intent(RegisterAndLoginActivity.this, MainActivity.class);
        if (mainPageData != null) {
            intent.putExtra("from_start", mainPageData.getFrom_start());
            intent.putExtra("isPushStart", mainPageData.isPushStart());
            intent.putExtra("isH5Start", mainPageData.isH5Start());
            intent.putExtra("uri", mainPageData.getUri());
            if (ValidationUtils.isStringNotEmpty(mainPageData.getCustom_content())) {
                intent.putExtra("custom_content", mainPageData.getCustom_content());
            }
        }
        startActivity(intent);
    }

    /**
     * Removes the spaces the formatter inserts, so a 13-character display containing two spaces
     * yields 11 characters for the server.
     */
    private String phoneNumberOf() {
        return phoneEditText.getEditableText().toString().replace(" ", "");
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Close and back share one path; finishing may still start MainActivity through finish()
        // when none is alive.
        switch (view.getId()) {
            case R.id.iv_close:
            case R.id.back:
                StatUtil.onEvent(10037);
                finishActivity();
                break;
            case R.id.next: {
                // Clears any number left by an earlier bind dialog so openVerifyCode uses the
                // typed number for this request.
                telNumber = null;
                // Without the agreement box ticked, a privacy dialog appears; confirming sends the
                // code exactly as the ticked path does but leaves the box unticked, and cancelling
                // only shows a toast.
                if (agreeCheckBox.isChecked()) {
                    if (isComplete && presenter != null) {
                        StatUtil.onEvent(10038);
                        // The purpose string follows isLogin; the server's answer comes back
                        // through onGetverify.
                        presenter.sendVerifyCode(phoneNumberOf(), isLogin ? "login_v4" : "signup_v3");
                    }
                } else {
                    CommonDialog.showPrivacyAgreement(this, new CommonDialog.ActionListener() {
                        @Override
                        public void onConfirm() {
                            if (isComplete && presenter != null) {
                                StatUtil.onEvent(10038);
                                presenter.sendVerifyCode(phoneNumberOf(), isLogin ? "login_v4" : "signup_v3");
                            }
                        }

                        @Override
                        public void onCancel() {
                            ToastUtils2.showShortToast(RegisterAndLoginActivity.this.getText(R.string.please_check_agreement));
                        }
                    });
                }
                break;
            }
            case R.id.wx: {
                if (agreeCheckBox.isChecked()) {
                    // progressDialog is a field so onFail, onCancel and the after-login callbacks
                    // can dismiss it; authDialog pins this exact instance so the timeout still
                    // closes it even if progressDialog is reassigned meanwhile.
                    progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(R.string.loading));
                    final CustomProgressDialog authDialog = progressDialog;
                    StatUtil.onEvent(10039);
                    WeChatLogin.getInstance().login(RegisterAndLoginActivity.this, RegisterAndLoginActivity.this);
                    // Closes the loading dialog after 5000 ms whether or not the WeChat callback
                    // has arrived.
                    MyApplication.getUiHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtil.safeDismiss(authDialog);
                        }
                    }, 5 * 1000);
                } else {
                    CommonDialog.showPrivacyAgreement(this, new CommonDialog.ActionListener() {
                        @Override
                        public void onConfirm() {
                            progressDialog = AppUtil.showProgressDialog(RegisterAndLoginActivity.this, MyApplication.getToString(R.string.loading));
                            final CustomProgressDialog authDialog = progressDialog;
                            StatUtil.onEvent(10039);
                            WeChatLogin.getInstance().login(RegisterAndLoginActivity.this, RegisterAndLoginActivity.this);
                            MyApplication.getUiHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtil.safeDismiss(authDialog);
                                }
                            }, 5 * 1000);
                        }

                        @Override
                        public void onCancel() {
                            ToastUtils2.showShortToast(RegisterAndLoginActivity.this.getText(R.string.please_check_agreement));
                        }
                    });
                }
                break;
            }
            case R.id.qq:
                if (agreeCheckBox.isChecked()) {
                    // Unlike the WeChat path, no timeout is posted here, so this dialog closes
                    // only through a callback such as onFail, onCancel, afterQQLogin or loginFail.
                    progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(R.string.loading));
                    StatUtil.onEvent(10040);
                    QQLogin.getInstance().login(RegisterAndLoginActivity.this, RegisterAndLoginActivity.this);
                } else {
                    CommonDialog.showPrivacyAgreement(this, new CommonDialog.ActionListener() {
                        @Override
                        public void onConfirm() {
                            progressDialog = AppUtil.showProgressDialog(RegisterAndLoginActivity.this, MyApplication.getToString(R.string.loading));
                            StatUtil.onEvent(10040);
                            QQLogin.getInstance().login(RegisterAndLoginActivity.this, RegisterAndLoginActivity.this);
                        }

                        @Override
                        public void onCancel() {
                            ToastUtils2.showShortToast(RegisterAndLoginActivity.this.getText(R.string.please_check_agreement));
                        }
                    });
                }
                break;
            default:
                break;
        }
        // Runs for every click, including ids the switch ignores.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * A non-null telNumber means the code was sent from the bind dialog to the server-supplied
     * number. An autoBind of 0 opens VerifyCodeActivity with that number only; any other value
     * also passes the stored third-party token, extra and platform. Without telNumber, the typed
     * number and isLogin are used.
     */
    private void openVerifyCode() {
        if (telNumber != null) {
            if (autoBind == 0) {
                StatUtil.onEvent(52603003);
                VerifyCodeActivity.showActivity(RegisterAndLoginActivity.this, telNumber, true, false, false, false, false, route, lastPage, action);
            } else {
                StatUtil.onEvent(52603006, bindEventParams);
                VerifyCodeActivity.showActivity(RegisterAndLoginActivity.this, telNumber, true, false, false, false, false, route, lastPage, action, true, thirdPartyToken, thirdPartyExtra, bindPlatform);
            }
        } else {
            VerifyCodeActivity.showActivity(RegisterAndLoginActivity.this, phoneNumberOf(), isLogin, false, false, false, false, route, lastPage, action);
        }
    }

    @Override
    public void onGetverifyVoice(int code, int type, String token) {

    }

    /**
     * An empty token counts as failure whatever the code is. Otherwise, 401001 opens the dialog
     * offering to log in, 401002 the one offering to register, and 401 shows the phone error;
     * every other code branches on type: 1 opens the password screen, 2 the set-password screen,
     * and 0 or any other value goes to openVerifyCode.
     */
    @Override
    public void onGetverify(int code, int type, String token) {
        // Hides the error first so a message from an earlier attempt does not linger after a new
        // reply.
        phoneErrorText.setVisibility(View.INVISIBLE);
        if (ValidationUtils.isStringNotEmpty(token)) {
            if (code == 401001) {
                showDialog(false);
            } else if (code == 401002) {
                showDialog(true);
            } else if (code == 401) {
                phoneErrorText.setVisibility(View.VISIBLE);
            } else {
                if (isLogin) {
                    ColorvEvent.onEvent(102600, ColorvEvent.EVENT_PHONE_LOGIN.values().length, ColorvEvent.EVENT_PHONE_LOGIN.login_verify_code.ordinal());
                } else {
                    ColorvEvent.onEvent(102500, ColorvEvent.EVENT_PHONE_REGISTER.values().length, ColorvEvent.EVENT_PHONE_REGISTER.register_verify_code.ordinal());
                }
                if (type == 0) { // 用验证码登录
                    openVerifyCode();
                } else if (type == 1) { // 用密码登录
                    LoginPasswordActivity.Companion.start(RegisterAndLoginActivity.this, phoneNumberOf(), route, lastPage, action);
                } else if (type == 2) { // 设置登录密码
                    SetLoginPasswordActivity.Companion.start(RegisterAndLoginActivity.this, phoneNumberOf(), route, lastPage, action);
                } else {
                    openVerifyCode();
                }
            }
        } else {
            ToastUtils2.showShortToast(this, "获取验证码失败，请检查重试！");
        }
    }

    /**
     * Called when PhoneAccountManager rejects the number before any request; the error stays
     * visible until the next onGetverify.
     */
    @Override
    public void onCheckPhoneNumError() {
        phoneErrorText.setVisibility(View.VISIBLE);
    }

    /**
     * Third-party authorization failed or was cancelled; only the loading dialog is closed, and
     * the buttons stay usable for another try.
     */
    @Override
    public void onFail(String msg) {
        AppUtil.safeDismiss(progressDialog);
    }

    @Override
    public void onCancel(String msg) {
        AppUtil.safeDismiss(progressDialog);
    }

    /**
     * Runs only after onCreate has created loginHelper. Stores the three QQ values in the shared
     * thirdParty fields that loginWithQQ and the bind path of openVerifyCode read later, then asks
     * the server how to proceed.
     */
    @Override
    public void afterQQLogin(String qq, String token, String openId) {
        if (loginHelper != null) {
            AppUtil.safeDismiss(progressDialog);
            thirdPartyId = qq;
            thirdPartyToken = token;
            thirdPartyExtra = openId;
            ColorvEvent.onEvent(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length, ColorvEvent.EVENT_QQ_LOGIN.qq_auth_success.ordinal());
            ColorvEvent.onEvent(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length, ColorvEvent.EVENT_QQ_LOGIN.qq_login_next.ordinal());

            loginWithPlatform("qq");

        }
    }

    /**
     * Credentials from the latest WeChat or QQ authorization, overwritten on each one;
     * bindPlatform is "qq" or "weixin", while telNumber and autoBind come from the bind reply.
     */
    private String thirdPartyToken;
    private String thirdPartyExtra;
    private String thirdPartyId;
    private String bindPlatform;
    private String telNumber;
    private int autoBind;
    public Map<String, String> bindEventParams;

    /**
     * Keeps only one union-login request in flight; handleBindResult clears it in its finally
     * block on every outcome, including parse errors.
     */
    private boolean isRequesting;
    private boolean showBindLoginToast;

    /**
     * Fetches the bind information on the thread pool and handles the reply on the main thread in
     * onPostExecute; a call made while a request is pending is dropped without any callback.
     */
    private void loginWithPlatform(String platform) {
        if (isRequesting) return;
        isRequesting = true;
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                return ServerApi.getUnionLoginInfo(platform, thirdPartyToken, thirdPartyExtra);
            }

            @Override
            protected void onPostExecute(String s) {
                handleBindResult(s, platform);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Expects JSON with state and data. On state 200 with show_dialog true it builds the bind
     * dialog from data and data.user; with show_dialog false it logs straight in through the
     * platform's login with the toast flag off. Any other state shows a network-error toast. A
     * missing key throws JSONException partway, so no dialog appears and the error is only logged.
     */
    private void handleBindResult(String s, String platform) {
        bindPlatform = platform;
        // Rebuilt on every reply so bindType always names the current platform; these params go
        // with the autoBind 1 events here and in openVerifyCode.
        bindEventParams = new HashMap<>();
        bindEventParams.put("bindType", bindPlatform);
        try {
            JSONObject jsonObject = new JSONObject(s);
            int state = jsonObject.getInt("state");
            if (state == 200) {
                JSONObject jsonData = (JSONObject) jsonObject.get("data");
                boolean showDialog = jsonData.getBoolean("show_dialog");
                if (showDialog) {
                    String dialog_left_text = jsonData.getString("dialog_left_text");
                    String dialog_right_text = jsonData.getString("dialog_right_text");
                    String dialog_title = jsonData.getString("dialog_title");
                    jsonData.getString("platform");
                    telNumber = jsonData.getString("tel_number");
                    autoBind = jsonData.getInt("auto_bind");
                    JSONObject userJsonData = (JSONObject) jsonData.get("user");
                    String icon_url = userJsonData.getString("icon_url");
                    String user_name = userJsonData.getString("name");
                    int user_id = userJsonData.getInt("id");
                    String phone = userJsonData.getString("phone");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View inflate = View.inflate(this, R.layout.activity_register_bind_dialog, null);
                    TextView tvTitle = inflate.findViewById(R.id.tv_title);
                    tvTitle.setText(dialog_title);
                    TextView leftText = inflate.findViewById(R.id.tv_left_text);
                    leftText.setText(dialog_left_text);
                    TextView rightText = inflate.findViewById(R.id.tv_right_text);
                    rightText.setText(dialog_right_text);
                    HeadIconView headIconView = inflate.findViewById(R.id.head_icon);
                    headIconView.setUserIcon(user_id, icon_url, 0);
                    TextView tvUserName = inflate.findViewById(R.id.tv_user_name);
                    tvUserName.setText(user_name);
                    TextView tvUserPhone = inflate.findViewById(R.id.tv_user_phone);
                    tvUserPhone.setText(phone);
                    builder.setView(inflate);
                    bindDialog = builder.create();
                    // Only autoBind values 0 and 1 log an event; any other value still shows the
                    // dialog.
                    if (autoBind == 0) {
                        StatUtil.onEvent(52603001);
                    } else if (autoBind == 1) {
                        StatUtil.onEvent(52603004, bindEventParams);
                    }
                    inflate.findViewById(R.id.tv_right_text).setOnClickListener(new View.OnClickListener() {
                        @SensorsDataInstrumented
                        @Override
                        public void onClick(View v) {
                            // Sends a login code to the server-supplied number; onGetverify then
                            // continues, and openVerifyCode sees the non-null telNumber set above.
                            presenter.sendVerifyCode(telNumber, "login_v4");
                            bindDialog.dismiss();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    inflate.findViewById(R.id.tv_left_text).setOnClickListener(new View.OnClickListener() {
                        @SensorsDataInstrumented
                        @Override
                        public void onClick(View v) {
                            // Logs in with the third-party account itself and turns on the success
                            // toast; the dialog stays open here and is dismissed by loginEvent
                            // once login succeeds.
                            if (autoBind == 0) {
                                StatUtil.onEvent(52603002);
                            } else if (autoBind == 1) {
                                StatUtil.onEvent(52603005, bindEventParams);
                            }
                            if (TextUtils.equals("weixin", bindPlatform)) {
                                loginWithWeChat(true);
                            } else if (TextUtils.equals("qq", bindPlatform)) {
                                loginWithQQ(true);
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    bindDialog.show();

                } else {
                    if (TextUtils.equals("weixin", bindPlatform)) {
                        loginWithWeChat(false);
                    } else if (TextUtils.equals("qq", bindPlatform)) {
                        loginWithQQ(false);
                    }
                }
            } else {
                Toast.makeText(RegisterAndLoginActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        } finally {
            isRequesting = false;
        }
    }

    /**
     * The route is a JSON object in string form; malformed text is logged and no jump happens.
     */
    private void jumpToRoute(String route) {
        try {
            JSONObject jsonObject = new JSONObject(route);
            UnifyJumpHandler.INS.jump(RegisterAndLoginActivity.this, jsonObject, false);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Same flow as afterQQLogin: the three WeChat values fill the shared thirdParty fields, then
     * the bind check runs for "weixin".
     */
    @Override
    public void afterWeiXinLogin(String openId, String unionId, String token) {
        if (loginHelper != null) {
            AppUtil.safeDismiss(progressDialog);

            thirdPartyId = openId;
            thirdPartyToken = unionId;
            thirdPartyExtra = token;
            ColorvEvent.onEvent(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length, ColorvEvent.EVENT_WECHAT_LOGIN.wechat_auth_success.ordinal());
            ColorvEvent.onEvent(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length, ColorvEvent.EVENT_WECHAT_LOGIN.wechat_login_next.ordinal());

            loginWithPlatform("weixin");

        }
    }

    private ImageView closeButton;
    private TextView agreementText;
    private CheckBox agreeCheckBox;

    /**
     * EventBus, the presenter and loginHelper are set up before initView, so listeners that clicks
     * or events reach already exist; listenKeyboardVisibility runs after initView because it reads
     * headerText and bottomLayout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLogin = getIntent().getBooleanExtra(LOGIN, false);
        isLogin = true;
        ColorvEvent.onEvent(102600, ColorvEvent.EVENT_PHONE_LOGIN.values().length, ColorvEvent.EVENT_PHONE_LOGIN.phone_login_page.ordinal());
        setContentView(R.layout.activity_register_and_login);

        // The page data takes precedence over the individual extras, and only this branch sets
        // mainPageData, which the start-screen logic depends on.
        DefaultLoginPageData defaultLoginPageData = getIntent().getParcelableExtra("StartLoginPageData");
        if (defaultLoginPageData != null) {
            route = defaultLoginPageData.getRoute();
            lastPage = defaultLoginPageData.getLastpage();
            action = defaultLoginPageData.getAction();
            mainPageData = defaultLoginPageData.getMainPageData();
        } else {
            route = getIntent().getStringExtra(ROUTE);
            lastPage = getIntent().getStringExtra(LASTPAGE);
            action = getIntent().getStringExtra(ACTION);
        }

        // Paired with unregister in onDestroy; loginEvent only receives events between the two.
        EventBus.getDefault().register(this);
        presenter = new PhoneAccountManager();
        presenter.setAccountListener(this);
        presenter.setPhoneVerifyListener(this);
        loginHelper = new ThirdPartyLogin(this, this);

        initView();
        listenKeyboardVisibility();
        showPrivacyPolicyIfNeeded();
    }

    /**
     * Shows the policy dialog only when the IM SDK is not initialized and the policy has not been
     * accepted. Accepting runs the app's deferred init; rejecting only shows a toast and leaves
     * the screen open.
     */
    private void showPrivacyPolicyIfNeeded() {
        //尚未同意隐私协议时弹窗
        if (!ImSdkManager.isInitialized() && !MyPreference.INSTANCE.isAgreePolicy()) {
            PolicyDialogUtil dialog = new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {
                @Override
                public void onAccepted() {
                    MyApplication.sInstance.initAfterAgreePolicy();
                }

                @Override
                public void onRejected() {
                    ToastUtils2.showShortToast(RegisterAndLoginActivity.this.getString(R.string.tip_3));
                }
            });
            dialog.show(this);
        }
    }

    private void initView() {
        RelativeLayout bannerLayout = findViewById(R.id.top_avatar_layout);
        RelativeLayout plainLayout = findViewById(R.id.top_avatar_layout_2);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        ImageView backgroundImage = findViewById(R.id.top_avatar);
        backgroundImage.setOnClickListener(this);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        phoneEditText = findViewById(R.id.phone_num);
        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        headerText = findViewById(R.id.header);
        bottomLayout = findViewById(R.id.third_layout);
        wechatLoginIcon = findViewById(R.id.wx);
        wechatLoginIcon.setOnClickListener(this);
        qqLoginIcon = findViewById(R.id.qq);
        qqLoginIcon.setOnClickListener(this);
        // One shared drawable: rounded at 22dp and starting in the disabled color;
        // afterTextChanged swaps its colors rather than creating new drawables.
        buttonBackground = new GradientDrawable();
        buttonBackground.setCornerRadius(AppUtil.dp2px(22));
        buttonBackground.setColor(Color.parseColor("#ffc7c0"));
        buttonBackground.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        nextButton.setBackground(buttonBackground);
        phoneErrorText = findViewById(R.id.phone_error);

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String formatedStr = s.toString();
                phoneEditText.setDrawable(phoneEditText.length());
                if (!PhoneNumberFormat.isValid(formatedStr)) {
                    formatedStr = PhoneNumberFormat.format(formatedStr);
                    phoneEditText.setText(formatedStr);
                }

                // Moves the cursor to the end of the text; setSelection throws if the index lies
                // outside the current text, and that case is only logged.
                try {
                    phoneEditText.setSelection(formatedStr.length());
                } catch (Exception e) {
                    LogUtil.e(e);
                }

                // Reassigning the background after changing its colors makes the button redraw;
                // every edit that leaves anything other than 13 characters turns isComplete back
                // to false.
                if (phoneEditText.length() == 13) { // 空格数量算上
                    isComplete = true;
                    buttonBackground.setColors(enabledColors);
                    nextButton.setBackground(buttonBackground);
                } else {
                    isComplete = false;
                    buttonBackground.setColors(disabledColors);
                    nextButton.setBackground(buttonBackground);
                }
            }
        });
        // A configured top image URL shows the banner header with that image, otherwise the plain
        // header layout.
        if (ValidationUtils.isStringNotEmpty(Settings.getInstance().loginTopImgUrl)) {
            bannerLayout.setVisibility(View.VISIBLE);
            plainLayout.setVisibility(View.GONE);
            ImageLoader.loadImageWithCrossFade(this, Settings.getInstance().loginTopImgUrl, 0, backgroundImage);
        } else {
            bannerLayout.setVisibility(View.GONE);
            plainLayout.setVisibility(View.VISIBLE);
        }
        agreementText = findViewById(R.id.txt_agreement);
        agreementText.setText(buildAgreementText());
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // A highlight color of 0 is fully transparent, so tapping a link span leaves no highlight
        // behind.
        agreementText.setHighlightColor(0);
        agreeCheckBox = findViewById(R.id.cb_agree);
        // A forcedLogin value of 4 hides bottomLayout; any other value shows it.
        if (Settings.getInstance().forcedLogin == 4) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds three clickable segments: the leading text toggles the agreement box, and the two
     * policy names open their pages in SimpleH5Activity. Links are blue, the leading text is grey,
     * none are underlined, and the connecting character is plain text. checkboxSpan reads
     * agreeCheckBox only when clicked, after initView has assigned it.
     */
    private SpannableStringBuilder buildAgreementText() {
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @SensorsDataInstrumented
            @Override
            public void onClick(@NonNull View widget) {
                SimpleH5Activity.showActivity(RegisterAndLoginActivity.this, WebUrls.userAgreementUrl);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#5588be"));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @SensorsDataInstrumented
            @Override
            public void onClick(@NonNull View widget) {
                SimpleH5Activity.showActivity(RegisterAndLoginActivity.this, WebUrls.privacyPolicyUrl);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#5588be"));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan checkboxSpan = new ClickableSpan() {
            @SensorsDataInstrumented
            @Override
            public void onClick(@NonNull View widget) {
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#999999"));
                ds.setUnderlineText(false);
            }
        };
        SpannableStringBuilder builder = new SpanUtils()
                .append(getText(R.string.agree_user_agreement))
                .setClickSpan(checkboxSpan)
                .append(getString(R.string.user_agreement))
                .setClickSpan(userAgreementSpan)
                .append("和")
                .append(getString(R.string.privacy_policy))
                .setClickSpan(privacySpan)
                .create();
        return builder;
    }

    /**
     * Forwards every result to the Tencent SDK so the QQ authorization result reaches QQLogin's
     * listener. Request code 100 belongs to the landing pages that loginEvent starts; their
     * return, with any result code, leads to MainActivity and then finishes this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, QQLogin.getInstance().getListener());
        //引导页返回后进入首页
        if (requestCode == 100) {
            navigateToMain();
            finishActivity();
        }
    }

    /**
     * Clears the static QQLogin callback so it stops pointing at this destroyed activity, and
     * releases loginHelper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        QQLogin.callback = null;
        if (loginHelper != null) {
            loginHelper.release();
        }
    }

    /**
     * Success of a third-party login through ThirdPartyLogin; the success event is logged for both
     * WeChat and QQ whatever the platform. The toast shows only after a login chosen from the bind
     * dialog, and the flag is reset so it shows once.
     */
    @Override
    public void loginSuccess() {
        AppUtil.safeDismiss(progressDialog);
        JSONObject params = new JSONObject();
        try {
            params.put("success", true);
        } catch (JSONException e1) {
            LogUtil.e(e1);
        }
        ColorvEvent.onEvent(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length, ColorvEvent.EVENT_WECHAT_LOGIN.wechat_login_state.ordinal(), params);
        ColorvEvent.onEvent(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length, ColorvEvent.EVENT_QQ_LOGIN.qq_login_state.ordinal(), params);
        MobclickAgent.onProfileSignIn(ServerHandler.getCurrentUserId() + "");
        if (showBindLoginToast) {
            showBindLoginToast = false;
            ToastUtils2.showShortToast("登录成功");
        }
        loginSucc(true);
        fetchBonusAndJump();
    }

    // 获取支付宝红包信息，有路由时跳转
    private void fetchBonusAndJump() {
        // A 5000 ms throttle stored in the static PhoneAccountManager.lastTime. loginSucc posts a
        // LoginEvent, and when that post happens on the main thread EventBus calls loginEvent
        // right away, which runs this method first; the later call from loginSuccess then falls
        // inside the 5000 ms window and returns.
        if (System.currentTimeMillis() - PhoneAccountManager.lastTime < 5000) {
            return;
        }
        PhoneAccountManager.lastTime = System.currentTimeMillis();
        KeyboardUtils.hideSoftInput(this);

        // Jumps only when the body has state 200, non-null data and a non-null route; network
        // failures are ignored.
        ApiClient.getInstance().getApiService().getLoginTaskNotice().enqueue(new Callback<BaseResponse<AlipayBonusInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<AlipayBonusInfo>> call, Response<BaseResponse<AlipayBonusInfo>> response) {
                if (response.body() != null && response.body().state == 200) {
                    AlipayBonusInfo alipayBonusInfo = response.body().data;
                    if (alipayBonusInfo != null) {
                        Map jsonRoute = alipayBonusInfo.route;
                        if (jsonRoute != null) {
                            UnifyJumpHandler.INS.jump(RegisterAndLoginActivity.this, jsonRoute, false);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<AlipayBonusInfo>> call, Throwable t) {
            }
        });
    }

    @Override
    public void loginFail() {
        AppUtil.safeDismiss(progressDialog);
    }

    /**
     * scrollOffset is computed on the first keyboard appearance and reused afterwards.
     */
    private boolean isKeyboardShown;
    private int scrollOffset = 0;
    private ImageView wechatLoginIcon;
    private ImageView qqLoginIcon;

    /**
     * heightDiff is the content height minus the visible frame height, and above 300 px the
     * keyboard counts as shown. For example, content 2000 px with a visible frame of 1200 px gives
     * 800, which is over 300. Both comparisons are strict, so a difference of exactly 300 changes
     * nothing. isKeyboardShown ensures each transition applies only once.
     */
    private void listenKeyboardVisibility() {
        final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                int heightDiff = contentView.getHeight() - (r.bottom - r.top);
                if (isKeyboardShown) {
                    if (heightDiff < 300) {
                        isKeyboardShown = false;
                        bottomLayout.setTranslationY(0);
                    }
                } else {
                    if (heightDiff > 300) {
                        isKeyboardShown = true;
                        if (scrollOffset == 0) {
                            int[] headLocation = new int[2];
                            headerText.getLocationInWindow(headLocation);
                            int[] bottomLocation = new int[2];
                            bottomLayout.getLocationInWindow(bottomLocation);
                            // With the header at y 400 and bottomLayout at y 1600, the offset is
                            // -1200 plus 40dp, so the layout moves up to 40dp below the header's
                            // top edge.
                            scrollOffset = headLocation[1] - bottomLocation[1] + AppUtil.dp2px(40);
                        }
                        bottomLayout.setTranslationY(scrollOffset);
                    }
                }
            }
        });
    }


    /**
     * Broadcasts the login, starts push work, sets RESULT_OK and uploads contacts if needed. On
     * the start-screen path the activity stays open because loginEvent decides where to go. The
     * next action is posted only when both lastPage and action are non-empty, and route is
     * followed when non-empty.
     */
    private void loginSucc(boolean handleNextAction) {
        EventBus.getDefault().post(new LoginEvent("login"));
        AppUtil.startPushWork(RegisterAndLoginActivity.this);
        setResult(RESULT_OK);
        ServerApi.uploadContactsIfNeeded();

        if (StartActivity.class.getName().equals(lastPage)
                && mainPageData != null) {// APP开屏页进入登录，由登录事件处理后续跳转
        } else {
            finishActivity();
        }

        if (handleNextAction) {
            if (ValidationUtils.isStringNotEmpty(lastPage) && ValidationUtils.isStringNotEmpty(action)) {
                EventBus.getDefault().post(new LoginSuccessNextAction("", lastPage, action));
            }
            if (ValidationUtils.isStringNotEmpty(route)) {
                jumpToRoute(route);
            }
        }
    }

    /**
     * Phone-login result; a null user only closes the dialog. The later finishActivity does
     * nothing when loginSucc has already finished, because of its isFinishing check.
     */
    @Override
    public void loginUser(User user) {
        AppUtil.safeDismiss(loginProgressDialog);
        if (user != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("success", true);
            } catch (JSONException e1) {
                LogUtil.e(e1);
            }
            ColorvEvent.onEvent(102600, ColorvEvent.EVENT_PHONE_LOGIN.values().length, ColorvEvent.EVENT_PHONE_LOGIN.login_state.ordinal(), params);
            loginSucc(true);
            finishActivity();
        }
    }

    /**
     * The success events are logged even when isThirdPartyReg is false, in which case nothing else
     * happens; the fourth argument is true when the current login string is empty.
     */
    @Override
    public void needBindPhone(boolean isThirdPartyReg) {
        AppUtil.safeDismiss(progressDialog);
        JSONObject params = new JSONObject();
        try {
            params.put("success", true);
        } catch (JSONException e1) {
            LogUtil.e(e1);
        }
        ColorvEvent.onEvent(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length, ColorvEvent.EVENT_WECHAT_LOGIN.wechat_login_state.ordinal(), params);
        ColorvEvent.onEvent(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length, ColorvEvent.EVENT_QQ_LOGIN.qq_login_state.ordinal(), params);
        if (isThirdPartyReg) {
            ThirdBindPhoneActivity.showActivity(this, null, true, ValidationUtils.isStringEmpty(ServerHandler.getCurrentLogin()), false, route, lastPage, action);
        }
    }

    @Override
    public void registerUser(User user) {
        AppUtil.safeDismiss(loginProgressDialog);
        if (user != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("success", true);
            } catch (JSONException e1) {
                LogUtil.e(e1);
            }
            ColorvEvent.onEvent(102500, ColorvEvent.EVENT_PHONE_REGISTER.values().length, ColorvEvent.EVENT_PHONE_REGISTER.register_state.ordinal(), params);
            loginSucc(true);
            finishActivity();
        }
    }

    /**
     * Dismisses any earlier dialog so only one exists. Both messages confirm into the same
     * VerifyCodeActivity call with the typed number; only the text and the logged event differ.
     * Back and outside touches cannot close it.
     */
    public void showDialog(final boolean unregistered) {
        AppUtil.safeDismiss(tipDialog);
        // Skips the dialog when the activity is destroyed or finishing.
        if (isDestroyed() || isFinishing()) return;
        tipDialog = new CommonDialog(this);
        tipDialog.setTitle(MyApplication.getToString(R.string.tip));
        tipDialog.setCancelText(MyApplication.getToString(R.string.cancel));
        tipDialog.setConfirmText(unregistered ? "立即注册" : "立即登录");
        tipDialog.setMessage(unregistered ? "此手机号未注册，是否立即注册？" : "此手机号已被注册，是否立即登录？");
        tipDialog.setCancelable(false);
        tipDialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                AppUtil.safeDismiss(tipDialog);
                if (RegisterAndLoginActivity.this.isLogin) {
                    ColorvEvent.onEvent(102600, ColorvEvent.EVENT_PHONE_LOGIN.values().length, ColorvEvent.EVENT_PHONE_LOGIN.login_next.ordinal());
                } else {
                    ColorvEvent.onEvent(102500, ColorvEvent.EVENT_PHONE_REGISTER.values().length, ColorvEvent.EVENT_PHONE_REGISTER.register_next.ordinal());
                }
                VerifyCodeActivity.showActivity(RegisterAndLoginActivity.this, phoneNumberOf(), true, false, false, true, false, route, lastPage, action);
            }

            @Override
            public void onCancel() {
                AppUtil.safeDismiss(tipDialog);
            }
        });
        tipDialog.show();
    }

    /**
     * Logs in with the credentials saved by afterQQLogin; the fourth argument tags the source
     * screen.
     */
    private void loginWithQQ(boolean isBindLogin) {
        progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(R.string.loading));
        loginHelper.loginQQ(thirdPartyId, thirdPartyToken, thirdPartyExtra, "RegisterAndLogin");
        // The "login succeeded" toast is shown from loginSuccess, and only for a bind login.
        showBindLoginToast = isBindLogin;
    }

    private void loginWithWeChat(boolean isBindLogin) {
        progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(R.string.loading));
        loginHelper.loginWeixin(thirdPartyId, thirdPartyToken, thirdPartyExtra, "RegisterAndLogin");
        showBindLoginToast = isBindLogin;
    }

    public void afterWeiBoLogin(String openId, String unionId, String token, String figureUrl, String userName) {

    }

    /**
     * Called from every finish(). It starts MainActivity with the start-screen extras only when
     * ActivityManagerUtils reports none alive and navigateToMain has not already started one.
     */
    public void checkNeedBacktoMainActivity() {
        if (isNavigatingToMain) return;
        boolean alive = ActivityManagerUtils.INS.isTargetActivityTypeAlive(MainActivity.class);
        if (!alive) {
            Intent intent = new Intent(RegisterAndLoginActivity.this, MainActivity.class);
            if (mainPageData != null) {
                intent.putExtra("from_start", mainPageData.getFrom_start());
                intent.putExtra("isPushStart", mainPageData.isPushStart());
                intent.putExtra("isH5Start", mainPageData.isH5Start());
                intent.putExtra("uri", mainPageData.getUri());
                if (ValidationUtils.isStringNotEmpty(mainPageData.getCustom_content())) {
                    LogUtil.d("StartActivity -> ", mainPageData.getCustom_content());
                    intent.putExtra("custom_content", mainPageData.getCustom_content());
                }
            }

            startActivity(intent);
        }
    }

    @Override
    public void finish() {
        LogUtil.d("RegisterAndLoginActivity---", "finish");
        checkNeedBacktoMainActivity();

        super.finish();
    }

    /**
     * The isFinishing check makes repeated calls, such as loginSucc followed by loginUser's own
     * call, run finish() and checkNeedBacktoMainActivity only once.
     */
    public void finishActivity() {
        if (!isFinishing()) {
            this.finish();
        }
    }

    // 登录成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginEvent(LoginEvent event) {
        // Reacts to any "login" LoginEvent, including the one loginSucc posts. It records
        // login_history as 1, closes an open bind dialog and requests the bonus jump.
        if ("login".equals(event.getMsg())) {
            MyPreference.INSTANCE.setAttributeInt("login_history", 1);
            if (bindDialog != null && bindDialog.isShowing()) {
                bindDialog.dismiss();
            }
            fetchBonusAndJump();

            // On the start-screen path it returns without finishing, so the activity survives to
            // receive the landing page's result in onActivityResult. A landing_page value of 1, 2
            // or 3 opens the matching page with request code 100; any other value, or a disabled
            // notice, goes straight to MainActivity and finishes. The 50 ms delay defers this
            // until after the current event delivery.
            if (StartActivity.class.getName().equals(lastPage)
                    && mainPageData != null) {// APP开屏页进入登录
                // 判断是否显示首页引导
                MyApplication.getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Settings.getInstance().isShowNotice()) {
                            int landingPage = SettingPreference.INSTANCE.getAttributeInt("landing_page", 0);
                            if (landingPage == 1) {
                                Intent intent = new Intent(RegisterAndLoginActivity.this, LandingAlbumActivity.class);
                                startActivityForResult(intent, 100);
                            } else if (landingPage == 2) {
                                Intent intent = new Intent().setClassName(RegisterAndLoginActivity.this, "cn.galvivo.modules.main.ui.activity.LandingMusicActivity");
                                startActivityForResult(intent, 100);
                            } else if (landingPage == 3) {
                                Intent intent = new Intent(RegisterAndLoginActivity.this, FriendLinkActivity.class);
                                startActivityForResult(intent, 100);
                            } else {
                                navigateToMain();
                                finishActivity();
                            }
                        } else {
                            navigateToMain();
                            finishActivity();
                        }
                    }
                }, 50);
                return;
            }
            finishActivity();
        }
    }
}
