package cn.galvivo.modules.login_register.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import c.e.a.j;
import cn.galvivo.R;
import cn.galvivo.account.phone.presenter.PhoneLoginPresenter;
import cn.galvivo.account.third.ThirdLoginHelper;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.PushHelper;
import cn.galvivo.bean.eventbus.LoginEvent;
import cn.galvivo.bean.eventbus.LoginSuccessNextAction;
import cn.galvivo.consts.AppConstants;
import cn.galvivo.consts.ColorvEvent;
import cn.galvivo.modules.login_register.model.DefaultLoginPageData;
import cn.galvivo.modules.login_register.model.MainPageTransformData;
import cn.galvivo.modules.login_register.model.TypeLoginSuccessEvent;
import cn.galvivo.modules.main.model.bean.TempCurrentUser;
import cn.galvivo.modules.main.presenter.ThirdLoginPresenter;
import cn.galvivo.modules.main.ui.activity.MainActivity;
import cn.galvivo.modules.main.ui.activity.StartActivity;
import cn.galvivo.net.UserSession;
import cn.galvivo.net.retrofit.ApiClient;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.server.handler.film.QQLogin;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.LoadingDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.EventUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.SecretPolicyHelper;
import cn.galvivo.util.StringUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.service.socket.SocketMsgBuilder;
import cn.galvivo.util.service.socket.SocketService;

import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts one-tap login as soon as it is created, then may switch to QQ or WeChat login with a
 * phone-binding dialog. It registers with EventBus in onCreate and unregisters in onDestroy.
 */
public class ShanYanDelegateActivity extends BaseActivity implements ThirdLoginHelper.AuthCallback, ThirdLoginHelper.InfoCallback,
        ThirdLoginPresenter.ThirdLoginView, PhoneLoginPresenter.LoginCallback, PhoneLoginPresenter.VerifyCallback {

    /**
     * Returns false only when the value from i.b() equals "HUAWEI NXT-TL00". A null from i.b()
     * returns true.
     */
    public static boolean isNotHuaweiNxt(){
        return !"HUAWEI NXT-TL00".equals(com.blankj.utilcode.util.i.b());
    }

    /**
     * Passed as the first argument of the login call in startShanYanLogin. It is static, so every
     * instance shares it.
     */
    private static int timeout = 10;

    MainPageTransformData mainPageData;
    //是否已经发起请求
    private boolean requesting;
    //登录成功后跳转的路由
    String route;
    //登录前所在页面的类名
    String lastPage;

    String action;
    boolean newTask;
    public boolean fromLogin;

    DefaultLoginPageData loginPageData;
    //第三方账号绑定提示框
    AlertDialog dialog;
    String telNumber;
    int autoBind;
    String bindType;
    Map<String, String> eventParams;

    LoadingDialog progressDialog;
    Map<String, String> statParams;
    LoadingDialog loadingDialog;
    PhoneLoginPresenter loginPresenter;
    private ThirdLoginPresenter presenter;
    public String thirdPartyUserId;
    public String thirdPartyToken;
    String unionId;
    private String openId;
    String accessToken;
    private LoadingDialog userDialog;

    /**
     * Sends the whole page data. When it is present, onCreate ignores the separate extras. pa must
     * be non-null because getNewTask is read here.
     */
    static public void startWithPageData(Context context, DefaultLoginPageData pa) {
        Intent intent = new Intent(context, ShanYanDelegateActivity.class);
        intent.putExtra("StartLoginPageData", pa);
        if (pa.getNewTask()) {
            PushHelper.openInNewTask(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * The extra keys here must match the ones read in the else branch of onCreate.
     */
    static public void startWithParams(Context context, boolean fromLogin, boolean newTask, String route, String lastpage, String action) {
        Intent intent = new Intent(context, ShanYanDelegateActivity.class);
        intent.putExtra("route", route);
        intent.putExtra("login", fromLogin);
        intent.putExtra("lastpage", lastpage);
        intent.putExtra("action", action);
        intent.putExtra("new_task", newTask);
        if (newTask) {
            PushHelper.openInNewTask(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * The request is enqueued asynchronously, so the reply can arrive after the caller has called
     * finish().
     */
    private void requestLoginConfig() {
        com.blankj.utilcode.util.q.b(this);
        ApiClient.getInstance().getService().getLoginConfig().enqueue(new LoginConfigCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records that the phone login page was shown. The enum size and ordinal pick the event
        // slot.
        ColorvEvent.report(102600, ColorvEvent.EVENT_PHONE_LOGIN.values().length, ColorvEvent.EVENT_PHONE_LOGIN.phone_login_page.ordinal());
        setContentView(R.layout.activity_shanyan_delegate);

        statParams = new HashMap<>();
        statParams.put("udid", AppConstants.udid);

        fromLogin = getIntent().getBooleanExtra("login", false);
        fromLogin = true;
        // Page data takes priority. mainPageData is set only on this path, so it stays null when
        // the activity is started with plain extras.
        loginPageData = getIntent().getParcelableExtra("StartLoginPageData");

        if (loginPageData != null) {
            route = loginPageData.getRoute();
            lastPage = loginPageData.getLastpage();
            action = loginPageData.getLastpage();
            newTask = loginPageData.getNewTask();
            mainPageData = loginPageData.getMainPageData();
        } else {
            route = getIntent().getStringExtra("route");
            lastPage = getIntent().getStringExtra("lastpage");
            action = getIntent().getStringExtra("action");
            newTask = getIntent().getBooleanExtra("new_task", false);
        }
        // Registered before startShanYanLogin so that login events posted during the flow reach
        // loginEvent and loginSuccessEvent.
        EventBus.getDefault().register(this);

        loginPresenter = new PhoneLoginPresenter();
        loginPresenter.setLoginCallback((PhoneLoginPresenter.LoginCallback) this);
        presenter = new ThirdLoginPresenter(this, this);
        presenter.attachView(this);
        loginPresenter.setVerifyCallback((PhoneLoginPresenter.VerifyCallback) this);
        // Shows the progress dialog and starts one-tap login at once, with no user action.
        startShanYanLogin();

        // The privacy policy dialog appears over the login flow on every launch until the
        // preference flag is set.
        if (!MyPreference.INSTANCE.getAttributeBoolean("hasShowSecretPolicy", false)) {
            new SecretPolicyHelper(new SecretPolicyListener(this)).show(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the shared static QQ login instance when this screen is destroyed.
        QQLogin.instance = null;
        if (presenter != null) {
            presenter.release();
        }
    }

    /**
     * Any request failure dismisses the loading dialog and closes the screen, so the user cannot
     * retry here.
     */
    @Override
    public void onRequestFailed(String msg) {
        j.c().a(true);
        AppUtil.safeDismiss(loadingDialog);
        finish();
    }

    @Override
    public void onFail(String msg) {
        j.c().a(true);
        AppUtil.safeDismiss(loadingDialog);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginEvent(LoginEvent event) {
        if (event.getMsg() == "login") {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (progressDialog != null && progressDialog.isShowing())
                AppUtil.safeDismiss(progressDialog);

            // 跳转到首页，跳转后关闭该页面
            if (StartActivity.class.getName().equals(lastPage) && mainPageData != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        jumpToMain();
                    }
                };
                // Jumps to MainActivity after 50 ms. jumpToMain dereferences mainPageData, which
                // the condition above has checked.
                MyApplication.getHandler().postDelayed(runnable, 50);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSuccessEvent(TypeLoginSuccessEvent event) {
        // Only the LOGIN type closes this screen. Calling equals on the constant means a null type
        // simply does not match.
        if(TypeLoginSuccessEvent.LOGIN.equals(event.type)) {
            requestLoginConfig();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the QQ SDK first so its listener sees the auth result. requestCode
        // 100 then routes to MainActivity.
        Tencent.onActivityResultData(requestCode, resultCode, data, QQLogin.getInstance().getUiListener());
        if (requestCode == 100) {
            jumpToMain();
            return;
        }
    }

    /**
     * Post-login steps shared by phone login, registration and third-party login: broadcast the
     * login, queue the next action, start push work, sign in to analytics and register the socket.
     */
    final void onLoginSucceeded() {
        EventBus.getDefault().post(new LoginEvent("login"));
        // The follow-up action is posted only when both the previous page and the action are
        // non-empty.
        if (StringUtil.isNotEmpty(lastPage) && StringUtil.isNotEmpty(action)) {
            EventBus.getDefault().post(new LoginSuccessNextAction("", lastPage, action));
        }
        AppUtil.startPushWork(this);
        setResult(RESULT_OK);

        if (UserSession.getUser() != null) {
            // Analytics sign-in runs on a separate thread.
            new Thread() {
                @Override
                public void run() {
                    MobclickAgent.onProfileSignIn("" + UserSession.getUserId());
                }
            }.start();
        }


        //注册socket
        Intent intent = new Intent(this, SocketService.class);
        // If the stored user JSON does not parse, the socket message is still built and sent, with
        // null data.
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(UserSession.getUserJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("msg", SocketMsgBuilder.build("login", jsonData));
        startService(intent);

        // When started from StartActivity with page data, the screen stays open so that loginEvent
        // can jump to MainActivity and finish there.
        if (StartActivity.class.getName().equals(lastPage) && mainPageData != null) {
            return;
        }
        finish();
    }

    //****欢迎页*****////
    final void jumpToMain() {
        // mainPageData must be non-null here.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from_start", mainPageData.getFrom_start());
        intent.putExtra("isPushStart", mainPageData.isPushStart());
        intent.putExtra("isH5Start", mainPageData.isH5Start());
        if (StringUtil.isNotEmpty(mainPageData.getCustom_content())) {
            LogUtil.debug("StartActivity -> ", mainPageData.getCustom_content());
            intent.putExtra("custom_content", mainPageData.getCustom_content());
        }
        if (mainPageData.getUri() != null) {
            intent.setData(mainPageData.getUri());
        }
        startActivity(intent);
        finish();
    }

    //*****电话登录开始*****//

    private void startShanYanLogin(){
        // Each call creates a new progress dialog. It stays up until loginEvent, an auth success
        // callback or onLoginSuccess dismisses it.
        progressDialog = AppUtil.getProgressDialog(this, "正在登录");
        progressDialog.show();
        j.c().a(AppUtil.getShanYanUIConfig(new ShanYanAuthPageListener(this)));
        j.c().a(timeout, new ShanYanLoginListener(this));
        j.c().a(true);
    }

    @Override
    public void onLoginError() {
        j.c().a(true);
        com.blankj.utilcode.util.U.b("登录失败");
        AppUtil.safeDismiss(loadingDialog);
        finish();
    }

    @Override
    public void onGetVerify(String type) {
        LogUtil.debug("ShanYanDelegateActivity", "onGetverify phoneNumber = " + type);
        if (StringUtil.isNotEmpty(type)) {
            // These three codes end here with no verification screen and no toast.
            if (type.equals("401001") || type.equals("401002") || type.equals("401")) {
                return;
            }
            // autoBind comes from the last bind response. A value of 0 opens plain verification;
            // any other value opens verification with binding, using the stored third-party
            // credentials and bindType.
            if (autoBind == 0) {
                EventUtil.Analytics.onEvent(52603003);
                VerifyCodeActivity.start(this, telNumber, true, false, false, null, false, null, null);
            } else {
                EventUtil.Analytics.onEventMap(52603006,eventParams);
                VerifyCodeActivity.startWithBind(this, telNumber, true, false, false, null, false, null, null, true, accessToken, unionId, bindType);
            }
        } else {
            ToastUtil.show(this, "获取验证码失败，请检查重试！");
        }
    }

    @Override
    public void onRegisterSuccess(User u) {
        AppUtil.safeDismiss(userDialog);
        if (u != null) {
            UserSession.saveAtk(u.getAtk());
            onLoginSucceeded();
            JSONObject json = new JSONObject();
            try {
                json.put("success", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ColorvEvent.reportWithData(102500, ColorvEvent.EVENT_PHONE_REGISTER.values().length, ColorvEvent.EVENT_PHONE_REGISTER.register_state.ordinal(), json);

            if (StringUtil.isNotEmpty(route)) {
                //跳转路由
                jumpToRoute(route);
            }
            finish();
        }
    }


    //跳转到指定路由页面
    private void jumpToRoute(String route) {
        // route must be a JSON object string. A malformed route is logged and skipped.
        try {
            JSONObject routeJson = new JSONObject(route);
            UnifyJumpHandler.INS.jump(ShanYanDelegateActivity.this, routeJson, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //******闪验登录后绑定******//
    private void startBindTask(String thirdType) {
        // Stops a second bind check while one is running. handleBindResponse clears the flag in
        // its finally block.
        if (requesting) return;
        requesting = true;
        // Runs on the shared thread pool rather than the default serial executor.
        new FetchBindTask(this, thirdType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Handles the bind-check reply. With state 200 and show_dialog true it shows the account
     * dialog. With show_dialog false it goes straight to third-party login. Any other state shows
     * a network-error toast. A missing key throws JSONException, which is only logged, so neither
     * a dialog nor a login follows.
     */
    final void handleBindResponse(String s, String from) {
        // Stored on the activity because the dialog buttons and onGetVerify read bindType and
        // eventParams later.
        bindType = from;
        eventParams = new HashMap<>();
        eventParams.put("bindType", bindType);
        try {
            JSONObject jsonObjectData = new JSONObject(s);
            int state = jsonObjectData.getInt("state");
            if (state == 200) {
                JSONObject jsonData = (JSONObject) jsonObjectData.get("data");
                boolean showDialog = jsonData.getBoolean("show_dialog");
                if (showDialog) {
                    String diallogLeftText = jsonData.getString("dialog_left_text");
                    String diallogRightText = jsonData.getString("dialog_right_text");
                    String diallogTitle = jsonData.getString("dialog_title");
                    String platform = jsonData.getString("platform");
                    telNumber = jsonData.getString("tel_number");
                    // auto_bind picks the analytics events here and the verification path in
                    // onGetVerify. Values other than 0 or 1 log nothing, and the right button then
                    // only dismisses the dialog.
                    autoBind = jsonData.getInt("auto_bind");
                    JSONObject user = (JSONObject) jsonData.get("user");
                    String icon_url = user.getString("icon_url");
                    String name = user.getString("name");
                    int id = user.getInt("id");
                    String phone = user.getString("phone");

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View view = View.inflate(this, R.layout.dialog_user_phone, null);
                    TextView title = view.findViewById(R.id.dialog_title);
                    title.setText(diallogTitle);
                    TextView leftBtn = view.findViewById(R.id.dialog_left_txt);
                    leftBtn.setText(diallogLeftText);
                    TextView rightBtn = view.findViewById(R.id.dialog_right_txt);
                    rightBtn.setText(diallogRightText);
                    HeadIconView headIcon = view.findViewById(R.id.dialog_icon_img);
                    headIcon.setUserIcon(id, icon_url, "0");
                    TextView userName = view.findViewById(R.id.dialog_name_txt);
                    userName.setText(name);
                    TextView userPhone = view.findViewById(R.id.dialog_phone_txt);
                    userPhone.setText(phone);
                    builder.setView(view);
                    dialog = builder.create();
                    if (autoBind == 0) {
                        EventUtil.Analytics.onEvent(52603001);
                    } else if(autoBind == 1) {
                        EventUtil.Analytics.onEventMap(52603004,eventParams);
                    }
                    view.findViewById(R.id.dialog_right_txt).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only "qq" and "weixin" start a login. Any other bind type just
                            // dismisses the dialog.
                            if (autoBind == 0) {
                                EventUtil.Analytics.onEvent(52603002);
                                if (TextUtils.equals("qq",bindType)) {
                                    loginWithQQ(false);
                                } else if (TextUtils.equals("weixin",bindType)) {
                                    loginWithWeChat(false);
                                }
                            } else if(autoBind == 1) {
                                EventUtil.Analytics.onEventMap(52603005,eventParams);
                                if (TextUtils.equals("qq",bindType)) {
                                    loginWithQQ(false);
                                } else if (TextUtils.equals("weixin",bindType)) {
                                    loginWithWeChat(false);
                                }
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    view.findViewById(R.id.dialog_left_txt).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Declining restarts one-tap login instead of closing the screen.
                            startShanYanLogin();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    if (TextUtils.equals("weixin", bindType)) {
                        loginWithWeChat(false);
                    } else if (TextUtils.equals("qq", bindType)) {
                        loginWithQQ(false);
                    }
                }
            } else {
                Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        } catch (
                JSONException e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally so that a parse failure does not block later bind checks.
            requesting = false;
        }
    }

    /**
     * Uses the openId, accessToken and unionId saved by the auth callback. When isAuth is true, a
     * timeout check is posted after 2000 ms.
     */
    final void loginWithWeChat(boolean isAuth) {
        loadingDialog = AppUtil.showProgressDialog(this, MyApplication.getResString(R.string.loading));
        presenter.weChatLogin(openId, accessToken, unionId, "RegisterAndLogin");
        if (isAuth) {
            MyApplication.getHandler().postDelayed(new WeChatLoginTimeoutRunnable(this), 2000);
        }
    }

    final void loginWithQQ(boolean isAuth) {
        loadingDialog = AppUtil.showProgressDialog(this, MyApplication.getResString(R.string.loading));
        // Unlike WeChat, the QQ call does not pass a unionId.
        presenter.qqLogin(openId, accessToken, "ShanYanDelegate");
        if (isAuth) {
            MyApplication.getHandler().postDelayed(new QQLoginTimeoutRunnable(this), 2000);
        }
    }

    @Override
    public void onThirdPartyInfo(String accessToken, String openId) {
        // Saved for ThirdBindPhoneActivity in case the server asks for phone binding.
        this.thirdPartyToken = accessToken;
        this.thirdPartyUserId = openId;
    }

    @Override
    public void onThirdLoginSuccess() {
        AppUtil.safeDismiss(loadingDialog);
        onLoginSucceeded();
        JSONObject json = new JSONObject();
        try {
            json.put("success", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ColorvEvent.reportWithData(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length, ColorvEvent.EVENT_WECHAT_LOGIN.wechat_login_state.ordinal(), json);
        ColorvEvent.reportWithData(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length, ColorvEvent.EVENT_QQ_LOGIN.qq_login_state.ordinal(), json);

        if (StringUtil.isNotEmpty(route)) {
            //跳转路由
            jumpToRoute(route);
        }
        MobclickAgent.onProfileSignIn("" + UserSession.getUserId());
        requestLoginConfig();
    }

    @Override
    public void onThirdLoginNeedBind(boolean success) {
        AppUtil.safeDismiss(loadingDialog);
        // Guest data is uploaded before moving on to phone binding. Nothing is uploaded when there
        // is no temp user.
        uploadTempUser();
        JSONObject json = new JSONObject();
        try {
            json.put("success", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ColorvEvent.reportWithData(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length, ColorvEvent.EVENT_WECHAT_LOGIN.wechat_login_state.ordinal(), json);
        ColorvEvent.reportWithData(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length, ColorvEvent.EVENT_QQ_LOGIN.qq_login_state.ordinal(), json);

        if (StringUtil.isNotEmpty(route)) {
            //跳转路由
            jumpToRoute(route);
        }
        ThirdBindPhoneActivity.start(this, thirdPartyUserId, thirdPartyToken, null, false);
    }

    @Override
    public void onQQAuthSuccess(String oid, String atk) {
        // With a null presenter, the auth result is dropped.
        if (presenter == null) return;
        AppUtil.safeDismiss(loadingDialog);
        AppUtil.safeDismiss(progressDialog);
        openId = oid;
        accessToken = atk;
        ColorvEvent.report(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length, ColorvEvent.EVENT_QQ_LOGIN.qq_auth_success.ordinal());
        // Credentials are stored in fields first because handleBindResponse and loginWithQQ read
        // them from there.
        startBindTask("qq");
        ColorvEvent.report(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length, ColorvEvent.EVENT_QQ_LOGIN.qq_login_next.ordinal());
    }

    @Override
    public void onAuthError(String s) {

    }

    @Override
    public void onAuthCancel() {

    }

    @Override
    public void onWeChatInfo(String oid, String atk, String unionId, String avatar) {
    }

    @Override
    public void onWeChatAuthSuccess(String oid, String atk, String unionId) {
        if (presenter == null) {
            return;
        }
        AppUtil.safeDismiss(loadingDialog);
        AppUtil.safeDismiss(progressDialog);
        openId = oid;
        accessToken = atk;
        this.unionId = unionId;
        ColorvEvent.report(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length, ColorvEvent.EVENT_WECHAT_LOGIN.wechat_auth_success.ordinal());
        startBindTask("weixin");
        ColorvEvent.report(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length, ColorvEvent.EVENT_WECHAT_LOGIN.wechat_login_next.ordinal());
    }

    //上传游客数据
    private void uploadTempUser() {
        User tempUser = TempCurrentUser.INS.getTempUser();
        if (tempUser != null) {
            // Runs on the default AsyncTask executor, unlike the bind check.
            new UploadTempUserTask(this, tempUser).execute(new Void[0]);
        }
    }

    @Override
    public void onLoginSuccess(User u) {
        // Both dialogs are dismissed even for a null user. Only a non-null user is logged in, and
        // finishing is left to onLoginSucceeded.
        AppUtil.safeDismiss(userDialog);
        AppUtil.safeDismiss(progressDialog);
        if (u != null) {
            UserSession.saveAtk(u.getAtk());
            onLoginSucceeded();
            JSONObject json = new JSONObject();
            try {
                json.put("success", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ColorvEvent.reportWithData(102600, ColorvEvent.EVENT_PHONE_LOGIN.values().length, ColorvEvent.EVENT_PHONE_LOGIN.login_state.ordinal(), json);

            if (StringUtil.isNotEmpty(route)) {
                //跳转路由
                jumpToRoute(route);
            }
        }
    }
}
