/*
 * Runs one-tap carrier sign-in as soon as the screen opens, falls back to the phone-number screen
 * when that can't finish, and handles WeChat and QQ sign-in started from the one-tap page. After a
 * platform authorises, its token and id are kept in fields and FetchBindTask asks the server about
 * binding; handleBindResponse then shows a choice dialog or signs in through ThirdPartyLogin.
 * Phone and third-party successes meet in onLoginSucceeded, which posts a LoginEvent; this
 * screen's own EventBus subscriber, registered in onCreate and removed in onDestroy, uses it to
 * close dialogs or jump to MainActivity.
 */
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

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import cn.galvivo.R;
import app.login.presenter.PhoneAccountManager;
import callback.LoginCallback;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import navigation.PushJumpHandler;
import cn.galvivo.utils.event.LoginEvent;
import cn.galvivo.bean.eventbus.LoginSuccessNextAction;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.consts.ColorvEvent;
import cn.galvivo.modules.login_register.model.DefaultLoginPageData;
import cn.galvivo.modules.login_register.model.MainPageTransformData;
import cn.galvivo.modules.login_register.model.TypeLoginSuccessEvent;
import cn.galvivo.net.TempCurrentUser;
import app.business.ThirdPartyLogin;
import callback.ThirdLoginCallback;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.modules.main.ui.activity.StartActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.handler.TokenProvider;
import api.ApiClient;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.server.handler.film.QQLogin;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import analytics2.StatUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.PolicyDialogUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.service.socket.MessageBuilder;
import cn.galvivo.service.socket.SocketService;

import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import cn.galvivo.modules.login_register.model.LoginTokenInfo;
import cn.galvivo.modules.login_register.model.LoginTokenResponse;
import cn.galvivo.modules.main.model.bean.AlipayBonusInfo;
import cn.galvivo.net.ServerApi;
import cn.galvivo.network.bean.BaseResponse;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import wechat.WeChatLogin;

public class ShanYanDelegateActivity extends BaseActivity implements LoginCallback,
        ThirdLoginCallback, PhoneAccountManager.AccountListener, PhoneAccountManager.PhoneVerifyListener {

    /**
     * Returns false only when the device model (DeviceUtil.getModel()) equals "HUAWEI NXT-TL00". A
     * null model returns true.
     */
    public static boolean isNotHuaweiNxt(){
        return !"HUAWEI NXT-TL00".equals(cn.galvivo.utilcode.util.DeviceUtil.getModel());
    }

    /**
     * Static, so every instance shares it; it is handed to openLoginAuth each time
     * startShanYanLogin runs.
     */
    private static int timeout = 10;

    /**
     * Set only from the DefaultLoginPageData extra. When it is non-null and lastPage names
     * StartActivity, sign-in ends with a jump to MainActivity instead of a plain finish.
     */
    MainPageTransformData mainPageData;
    //是否已经发起请求
    private boolean requesting;
    //登录成功后跳转的路由
    String route;
    //登录前所在页面的类名
    String lastPage;

    /**
     * Posted with lastPage in a LoginSuccessNextAction after sign-in, but only when both are
     * non-empty.
     */
    String action;
    /**
     * Read from the extras and passed on to RegisterAndLoginActivity when one-tap falls back to
     * the phone-number screen.
     */
    boolean newTask;
    /**
     * onCreate sets this to true whatever the extra held; it is forwarded to the phone-number
     * screen.
     */
    public boolean fromLogin;

    /**
     * When this extra is present, onCreate reads route, lastPage, action, newTask and mainPageData
     * from it and ignores the individual extras; openPhoneLogin forwards it unchanged.
     */
    DefaultLoginPageData loginPageData;
    //第三方账号绑定提示框
    AlertDialog dialog;
    /**
     * tel_number from the last bind response; onGetverify opens VerifyCodeActivity with this
     * value.
     */
    String telNumber;
    /**
     * auto_bind from the last bind response; 0 and 1 choose different stat events and
     * VerifyCodeActivity variants. It stays 0 until a response that carries a dialog arrives.
     */
    int autoBind;
    /**
     * Platform of the current bind check, "qq" or "weixin" as passed to startBindTask, compared
     * with TextUtils.equals in the dialog handlers.
     */
    String bindType;
    /**
     * Holds one entry, bindType, and is rebuilt on every bind response so the stat events carry
     * the current platform.
     */
    Map<String, String> eventParams;

    /**
     * Created anew by each startShanYanLogin call, replacing the previous reference; dismissed on
     * fallback, on user close, after third-party authorisation and after phone sign-in.
     */
    CustomProgressDialog progressDialog;
    Map<String, String> statParams;
    /**
     * Shown for each ThirdPartyLogin request and dismissed by its success, bind-phone and failure
     * callbacks; a new request replaces the reference.
     */
    CustomProgressDialog loadingDialog;
    /**
     * Phone-account presenter; its answers arrive at loginUser, registerUser and onGetverify
     * through the listeners set in onCreate.
     */
    PhoneAccountManager loginPresenter;
    /**
     * Third-party presenter, released in onDestroy; the authorisation callbacks return early when
     * it is null.
     */
    private ThirdPartyLogin presenter;
    public String thirdPartyUserId;
    public String thirdPartyToken;
    /**
     * Set only by the WeChat callback, so a QQ authorisation keeps whatever value an earlier
     * WeChat one left.
     */
    String unionId;
    /**
     * openId and accessToken hold the last platform authorisation. FetchBindTask reads both on a
     * background thread, so they must be set before startBindTask.
     */
    private String openId;
    String accessToken;
    private CustomProgressDialog userDialog;

    /**
     * pa must be non-null, since getNewTask is called on it. A new-task launch goes through
     * PushJumpHandler.launchIntent rather than startActivity.
     */
    static public void startWithPageData(Context context, DefaultLoginPageData pa) {
        Intent intent = new Intent(context, ShanYanDelegateActivity.class);
        intent.putExtra("StartLoginPageData", pa);
        if (pa.getNewTask()) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * The extra keys written here are the ones onCreate reads when no StartLoginPageData extra is
     * present; fromLogin is stored under "login".
     */
    static public void startWithParams(Context context, boolean fromLogin, boolean newTask, String route, String lastpage, String action) {
        Intent intent = new Intent(context, ShanYanDelegateActivity.class);
        intent.putExtra("route", route);
        intent.putExtra("login", fromLogin);
        intent.putExtra("lastpage", lastpage);
        intent.putExtra("action", action);
        intent.putExtra("new_task", newTask);
        if (newTask) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Closes the keyboard, then asks the server for the post-sign-in notice; LoginConfigCallback
     * may jump to the route it returns. Called from loginSuccess and from a LOGIN
     * TypeLoginSuccessEvent.
     */
    private void requestLoginConfig() {
        cn.galvivo.utilcode.util.KeyboardUtils.hideSoftInput(this);
        ApiClient.getInstance().getService().getLoginTaskNotice().enqueue(new LoginConfigCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ColorvEvent.onEvent(102600, ColorvEvent.EVENT_PHONE_LOGIN.values().length, ColorvEvent.EVENT_PHONE_LOGIN.phone_login_page.ordinal());
        setContentView(R.layout.activity_shanyan_delegate);

        statParams = new HashMap<>();
        statParams.put("udid", PathConsts.udid);

        fromLogin = getIntent().getBooleanExtra("login", false);
        fromLogin = true;
        loginPageData = getIntent().getParcelableExtra("StartLoginPageData");

        if (loginPageData != null) {
            route = loginPageData.getRoute();
            lastPage = loginPageData.getLastpage();
            action = loginPageData.getAction();
            newTask = loginPageData.getNewTask();
            mainPageData = loginPageData.getMainPageData();
        } else {
            route = getIntent().getStringExtra("route");
            lastPage = getIntent().getStringExtra("lastpage");
            action = getIntent().getStringExtra("action");
            newTask = getIntent().getBooleanExtra("new_task", false);
        }
        // Registered before sign-in starts, so a LoginEvent or TypeLoginSuccessEvent posted during
        // the flow is received; unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // Both presenters and their listeners must exist before startShanYanLogin, because the
        // one-tap answer calls loginPresenter.loginByAccount on this activity.
        loginPresenter = new PhoneAccountManager();
        loginPresenter.setAccountListener(this);
        presenter = new ThirdPartyLogin(this, this);
        loginPresenter.setPhoneVerifyListener(this);
        startShanYanLogin();

        // The privacy dialog opens over the one-tap page until the user agrees once.
        if (!MyPreference.INSTANCE.getAttributeBoolean("hasShowSecretPolicy", false)) {
            new PolicyDialogUtil(new SecretPolicyListener(this)).show(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; clearing QQLogin.instance keeps the static QQ
        // helper from outliving this screen.
        EventBus.getDefault().unregister(this);
        QQLogin.instance = null;
        if (presenter != null) {
            presenter.release();
        }
    }

    /**
     * A failed request and onFail close the screen the same way: the SDK loading is shown again,
     * the loading dialog is dismissed and the activity finishes. The message is ignored.
     */
    public void onRequestFailed(String msg) {
        OneKeyLoginManager.getInstance().setLoadingVisibility(true);
        AppUtil.safeDismiss(loadingDialog);
        finish();
    }

    @Override
    public void onFail(String msg) {
        OneKeyLoginManager.getInstance().setLoadingVisibility(true);
        AppUtil.safeDismiss(loadingDialog);
        finish();
    }

    /**
     * Receives the LoginEvent that onLoginSucceeded posts and closes the bind and progress
     * dialogs. When the start screen sent page data, onLoginSucceeded left the screen open, and
     * here jumpToMain, which also finishes it, is posted 50 ms later on the main handler.
     */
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
                MyApplication.getHandler().postDelayed(runnable, 50);
            }
        }
    }

    /**
     * Only type LOGIN is handled; THIRDLOGIN and a null type are ignored. The config request is
     * sent before finish, and its callback still jumps with this activity as the context.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSuccessEvent(TypeLoginSuccessEvent event) {
        if(TypeLoginSuccessEvent.LOGIN.equals(event.type)) {
            requestLoginConfig();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ results are handed to Tencent first, whatever the request code; request code 100 then
        // ends in jumpToMain.
        Tencent.onActivityResultData(requestCode, resultCode, data, QQLogin.getInstance().getListener());
        if (requestCode == 100) {
            jumpToMain();
            return;
        }
    }

    /**
     * Common success path for loginUser, registerUser and loginSuccess. It notifies subscribers,
     * starts push work, sets RESULT_OK, records the MobclickAgent sign-in, logs in to the socket
     * service, then finishes unless the start-screen jump is pending.
     */
    final void onLoginSucceeded() {
        EventBus.getDefault().post(new LoginEvent("login"));
        if (ValidationUtils.isStringNotEmpty(lastPage) && ValidationUtils.isStringNotEmpty(action)) {
            EventBus.getDefault().post(new LoginSuccessNextAction("", lastPage, action));
        }
        AppUtil.startPushWork(this);
        setResult(RESULT_OK);

        // The MobclickAgent sign-in runs on a fresh thread, and only when a current user exists.
        if (ServerHandler.getCurrentUser() != null) {
            new Thread() {
                @Override
                public void run() {
                    MobclickAgent.onProfileSignIn("" + ServerHandler.getCurrentUserId());
                }
            }.start();
        }


        //注册socket
        Intent intent = new Intent(this, SocketService.class);
        // If the token text isn't valid JSON, the stack trace is printed and the socket login
        // request is built with null data; startService still runs.
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(TokenProvider.getTokenJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("msg", MessageBuilder.buildRequest("login", jsonData));
        startService(intent);

        // Same condition as in loginEvent: staying open here lets the delayed jumpToMain finish
        // the screen after it starts MainActivity.
        if (StartActivity.class.getName().equals(lastPage) && mainPageData != null) {
            return;
        }
        finish();
    }

    //****欢迎页*****////
    final void jumpToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from_start", mainPageData.getFrom_start());
        intent.putExtra("isPushStart", mainPageData.isPushStart());
        intent.putExtra("isH5Start", mainPageData.isH5Start());
        if (ValidationUtils.isStringNotEmpty(mainPageData.getCustom_content())) {
            LogUtil.d("StartActivity -> ", mainPageData.getCustom_content());
            intent.putExtra("custom_content", mainPageData.getCustom_content());
        }
        if (mainPageData.getUri() != null) {
            intent.setData(android.net.Uri.parse(mainPageData.getUri()));
        }
        startActivity(intent);
        finish();
    }

    //*****电话登录开始*****//

    private void startShanYanLogin(){
        progressDialog = AppUtil.getProgressDialog(this, "正在登录");
        progressDialog.show();
        // Set before openLoginAuth, so the page it opens uses this config and its button listener.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(AppUtil.getShanYanUIConfig(new ShanYanAuthPageListener(this)));
        OneKeyLoginManager.getInstance().openLoginAuth(timeout, new ShanYanLoginListener(this));
        OneKeyLoginManager.getInstance().setLoadingVisibility(true);
    }

    /**
     * On phone sign-in failure it shows a toast, dismisses the loading dialog and closes the
     * screen; there is no retry.
     */
    @Override
    public void loginFail() {
        OneKeyLoginManager.getInstance().setLoadingVisibility(true);
        cn.galvivo.util.ToastUtils2.showShortToast("登录失败");
        AppUtil.safeDismiss(loadingDialog);
        finish();
    }

    /**
     * Result of requesting a verification code. An empty phoneNumber shows a retry toast, and the
     * three listed codes return with nothing shown. Otherwise VerifyCodeActivity opens with
     * telNumber from the last bind response, not with phoneNumber, and it gets the platform
     * credentials only when autoBind is non-zero.
     */
    @Override
    public void onGetverify(int code, int action, String phoneNumber) {
        LogUtil.d("ShanYanDelegateActivity", "onGetverify phoneNumber = " + phoneNumber);
        if (ValidationUtils.isStringNotEmpty(phoneNumber)) {
            if (code == 401001 || code == 401002 || code == 401) {
                return;
            }
            if (autoBind == 0) {
                StatUtil.onEvent(52603003);
                VerifyCodeActivity.showActivity(this, telNumber, true, false, false, false, false, null, null, null);
            } else {
                StatUtil.onEvent(52603006,eventParams);
                VerifyCodeActivity.showActivity(this, telNumber, true, false, false, false, false, null, null, null, true, accessToken, unionId, bindType);
            }
        } else {
            ToastUtil.show(this, "获取验证码失败，请检查重试！");
        }
    }

    /**
     * Registration answer. A null user only dismisses userDialog. Otherwise the returned token is
     * saved first, then onLoginSucceeded, the stat event and the route jump run, and the screen
     * finishes even on the start-screen path.
     */
    @Override
    public void registerUser(User u) {
        AppUtil.safeDismiss(userDialog);
        if (u != null) {
            ServerHandler.saveCurrentLogin(u.getAtk());
            onLoginSucceeded();
            JSONObject json = new JSONObject();
            try {
                json.put("success", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ColorvEvent.onEvent(102500, ColorvEvent.EVENT_PHONE_REGISTER.values().length, ColorvEvent.EVENT_PHONE_REGISTER.register_state.ordinal(), json);

            if (ValidationUtils.isStringNotEmpty(route)) {
                //跳转路由
                jumpToRoute(route);
            }
            finish();
        }
    }


    //跳转到指定路由页面
    private void jumpToRoute(String route) {
        try {
            JSONObject routeJson = new JSONObject(route);
            UnifyJumpHandler.INS.jump(ShanYanDelegateActivity.this, routeJson, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //******闪验登录后绑定******//
    private void startBindTask(String thirdType) {
        // requesting blocks a second check while one is running; handleBindResponse clears it in
        // its finally block. The task runs on the thread pool, so it does not wait behind other
        // AsyncTasks on the serial executor.
        if (requesting) return;
        requesting = true;
        new FetchBindTask(this, thirdType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Handles the bind-check answer for platform from. State 200 with show_dialog true shows the
     * choice dialog; show_dialog false signs in with the platform directly, e.g.
     * {"state":200,"data":{"show_dialog":false}} with from "qq" calls loginWithQQ(false). Any
     * other state shows a network-error toast.
     */
    final void handleBindResponse(String s, String from) {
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
                    // If any key read above is missing, JSONException is thrown before the dialog
                    // is built, so no dialog appears and only requesting is reset.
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
                    headIcon.setUserIcon(id, icon_url, 0);
                    TextView userName = view.findViewById(R.id.dialog_name_txt);
                    userName.setText(name);
                    TextView userPhone = view.findViewById(R.id.dialog_phone_txt);
                    userPhone.setText(phone);
                    builder.setView(view);
                    dialog = builder.create();
                    // An autoBind value other than 0 or 1 records no display event.
                    if (autoBind == 0) {
                        StatUtil.onEvent(52603001);
                    } else if(autoBind == 1) {
                        StatUtil.onEvent(52603004,eventParams);
                    }
                    // Continue with the platform. Both autoBind branches sign in the same way and
                    // differ only in the stat event; any other autoBind value just closes the
                    // dialog.
                    view.findViewById(R.id.dialog_right_txt).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (autoBind == 0) {
                                StatUtil.onEvent(52603002);
                                if (TextUtils.equals("qq",bindType)) {
                                    loginWithQQ(false);
                                } else if (TextUtils.equals("weixin",bindType)) {
                                    loginWithWeChat(false);
                                }
                            } else if(autoBind == 1) {
                                StatUtil.onEvent(52603005,eventParams);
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
                    // Declining restarts one-tap sign-in, which shows a new progress dialog.
                    view.findViewById(R.id.dialog_left_txt).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startShanYanLogin();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    // No dialog needed: "weixin" and "qq" sign in straight away; any other
                    // platform string does nothing.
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
            // A malformed body only prints the stack trace; finally always clears requesting, so a
            // later authorisation can start a new check.
            e.printStackTrace();
        } finally {
            requesting = false;
        }
    }

    /**
     * Signs in with the stored WeChat credentials, and the presenter answers through this screen's
     * callbacks. With isAuth true, a success toast is also posted 2000 ms later, whatever the
     * outcome.
     */
    final void loginWithWeChat(boolean isAuth) {
        loadingDialog = AppUtil.showProgressDialog(this, MyApplication.getResString(R.string.loading));
        presenter.loginWeixin(accessToken, openId, unionId, "RegisterAndLogin");
        if (isAuth) {
            MyApplication.getHandler().postDelayed(new WeChatLoginTimeoutRunnable(this), 2000);
        }
    }

    /**
     * Same as loginWithWeChat, but it passes a null unionId and a different source label.
     */
    final void loginWithQQ(boolean isAuth) {
        loadingDialog = AppUtil.showProgressDialog(this, MyApplication.getResString(R.string.loading));
        presenter.loginQQ(accessToken, openId, null, "ShanYanDelegate");
        if (isAuth) {
            MyApplication.getHandler().postDelayed(new QQLoginTimeoutRunnable(this), 2000);
        }
    }

    /**
     * Keeps the platform token and id in the public fields; the bind check uses accessToken and
     * openId instead.
     */
    public void onThirdPartyInfo(String accessToken, String openId) {
        this.thirdPartyToken = accessToken;
        this.thirdPartyUserId = openId;
    }

    /**
     * Third-party sign-in succeeded. Both the WeChat and QQ success events are logged whichever
     * platform ran. The screen isn't finished here; onLoginSucceeded finishes it unless the
     * start-screen jump is pending.
     */
    @Override
    public void loginSuccess() {
        AppUtil.safeDismiss(loadingDialog);
        onLoginSucceeded();
        JSONObject json = new JSONObject();
        try {
            json.put("success", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ColorvEvent.onEvent(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length, ColorvEvent.EVENT_WECHAT_LOGIN.wechat_login_state.ordinal(), json);
        ColorvEvent.onEvent(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length, ColorvEvent.EVENT_QQ_LOGIN.qq_login_state.ordinal(), json);

        if (ValidationUtils.isStringNotEmpty(route)) {
            //跳转路由
            jumpToRoute(route);
        }
        MobclickAgent.onProfileSignIn("" + ServerHandler.getCurrentUserId());
        requestLoginConfig();
    }

    /**
     * The platform account has no phone yet. The guest profile is uploaded, the same events are
     * logged and ThirdBindPhoneActivity opens, with its fourth argument true when no login token
     * is saved; this screen stays open.
     */
    @Override
    public void needBindPhone(boolean success) {
        AppUtil.safeDismiss(loadingDialog);
        uploadTempUser();
        JSONObject json = new JSONObject();
        try {
            json.put("success", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ColorvEvent.onEvent(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length, ColorvEvent.EVENT_WECHAT_LOGIN.wechat_login_state.ordinal(), json);
        ColorvEvent.onEvent(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length, ColorvEvent.EVENT_QQ_LOGIN.qq_login_state.ordinal(), json);

        if (ValidationUtils.isStringNotEmpty(route)) {
            //跳转路由
            jumpToRoute(route);
        }
        ThirdBindPhoneActivity.showActivity(this, null, true, ValidationUtils.isStringEmpty(ServerHandler.getCurrentLogin()), false);
    }

    /**
     * QQ authorisation finished: the dialogs close, the credentials are kept and the bind check
     * starts. unionId is not updated on this path.
     */
    @Override
    public void afterQQLogin(String atk, String oid, String unionId) {
        if (presenter == null) return;
        AppUtil.safeDismiss(loadingDialog);
        AppUtil.safeDismiss(progressDialog);
        openId = oid;
        accessToken = atk;
        ColorvEvent.onEvent(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length, ColorvEvent.EVENT_QQ_LOGIN.qq_auth_success.ordinal());
        startBindTask("qq");
        ColorvEvent.onEvent(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length, ColorvEvent.EVENT_QQ_LOGIN.qq_login_next.ordinal());
    }

    public void onAuthError(String s) {

    }

    @Override
    public void onCancel(String msg) {

    }

    public void onWeChatInfo(String oid, String atk, String unionId, String avatar) {
    }

    /**
     * WeChat counterpart of afterQQLogin; it also stores unionId for loginWeixin and
     * VerifyCodeActivity.
     */
    @Override
    public void afterWeiXinLogin(String atk, String oid, String unionId) {
        if (presenter == null) {
            return;
        }
        AppUtil.safeDismiss(loadingDialog);
        AppUtil.safeDismiss(progressDialog);
        openId = oid;
        accessToken = atk;
        this.unionId = unionId;
        ColorvEvent.onEvent(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length, ColorvEvent.EVENT_WECHAT_LOGIN.wechat_auth_success.ordinal());
        startBindTask("weixin");
        ColorvEvent.onEvent(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length, ColorvEvent.EVENT_WECHAT_LOGIN.wechat_login_next.ordinal());
    }

    //上传游客数据
    private void uploadTempUser() {
        User tempUser = TempCurrentUser.INS.getTempUser();
        if (tempUser != null) {
            new UploadTempUserTask(this, tempUser).execute(new Void[0]);
        }
    }

    /**
     * Answer of loginByAccount on the one-tap path. A null user only dismisses the dialogs and
     * leaves the screen open. Unlike registerUser, this doesn't call finish directly;
     * onLoginSucceeded does, except on the start-screen path.
     */
    @Override
    public void loginUser(User u) {
        AppUtil.safeDismiss(userDialog);
        AppUtil.safeDismiss(progressDialog);
        if (u != null) {
            ServerHandler.saveCurrentLogin(u.getAtk());
            onLoginSucceeded();
            JSONObject json = new JSONObject();
            try {
                json.put("success", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ColorvEvent.onEvent(102600, ColorvEvent.EVENT_PHONE_LOGIN.values().length, ColorvEvent.EVENT_PHONE_LOGIN.login_state.ordinal(), json);

            if (ValidationUtils.isStringNotEmpty(route)) {
                //跳转路由
                jumpToRoute(route);
            }
        }
    }

    // ---- The callbacks of the screen's interfaces, and the helper classes this screen names ----

    @Override
    public void afterWeiBoLogin(String arg1, String arg2, String arg3, String arg4, String arg5) {
    }

    @Override
    public void onCheckPhoneNumError() {
    }

    @Override
    public void onGetverifyVoice(int code, int action, String phoneNumber) {
    }

    /**
     * The fallback when one-tap sign-in can't be used: this screen closes and the phone-number
     * screen opens, with the page data when the start screen sent it (as OauthLoginActivity does).
     */
    static void openPhoneLogin(ShanYanDelegateActivity activity) {
        AppUtil.safeDismiss(activity.progressDialog);
        activity.finish();
        // Example: if lastPage is StartActivity's name but mainPageData is null, the individual
        // values are passed rather than the page data.
        if (!StartActivity.class.getName().equals(activity.lastPage) || activity.mainPageData == null) {
            RegisterAndLoginActivity.launchActivity(activity, activity.fromLogin, activity.newTask, activity.route, activity.lastPage, activity.action);
        } else {
            RegisterAndLoginActivity.showActivity(activity, activity.loginPageData);
        }
    }

    /** After sign-in: the server's bonus notice; with state 200 and a route, jumps there. */
    static final class LoginConfigCallback implements Callback<BaseResponse<AlipayBonusInfo>> {
        private final ShanYanDelegateActivity activity;

        LoginConfigCallback(ShanYanDelegateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(Call<BaseResponse<AlipayBonusInfo>> call, Response<BaseResponse<AlipayBonusInfo>> response) {
            // A null body, as Retrofit gives on an HTTP error, or a state other than 200 means no
            // jump; onFailure ignores network errors too.
            if (response.body() != null && response.body().state == 200) {
                AlipayBonusInfo info = response.body().data;
                if (info != null && info.route != null) {
                    UnifyJumpHandler.INS.jump(activity, info.route, false);
                }
            }
        }

        @Override
        public void onFailure(Call<BaseResponse<AlipayBonusInfo>> call, Throwable t) {
        }
    }

    /**
     * The privacy dialog's answer: agreeing keeps "hasShowSecretPolicy" (so the dialog stops
     * coming) and starts what waits for consent; refusing only says that consent is needed.
     */
    static final class SecretPolicyListener implements PolicyDialogUtil.PolicyDialogListener {
        private final ShanYanDelegateActivity activity;

        SecretPolicyListener(ShanYanDelegateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAccepted() {
            MyPreference.INSTANCE.setAttributeBoolean("hasShowSecretPolicy", true);
            MyApplication.sInstance.initAfterAgreePolicy();
        }

        @Override
        public void onRejected() {
            // The preference stays false, so the dialog opens again the next time onCreate runs.
            ToastUtil.show(activity, activity.getString(R.string.tip_3));
        }
    }

    /**
     * Taps on the one-tap page's own buttons (AppUtil.getShanYanUIConfig): WeChat and QQ start
     * that platform's sign-in, whose answer comes back to this screen (afterWeiXinLogin /
     * afterQQLogin); "other number" goes to the phone-number screen.
     */
    static final class ShanYanAuthPageListener implements ShanYanCustomInterface {
        private final ShanYanDelegateActivity activity;

        ShanYanAuthPageListener(ShanYanDelegateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(Context context, View view) {
            // Taps on any other view of the page are ignored.
            int id = view.getId();
            if (id == R.id.shanyan_wechat) {
                StatUtil.onEvent(10039);
                WeChatLogin.getInstance().login(activity, activity);
            } else if (id == R.id.shanyan_qq) {
                StatUtil.onEvent(10040);
                QQLogin.getInstance().login(activity, activity);
            } else if (id == R.id.shanyan_other) {
                openPhoneLogin(activity);
            }
        }
    }

    /**
     * The one-tap answer. 1000: the carrier's token, which the server exchanges for the number and
     * a sign-in token (verifyMobile), then the phone sign-in runs (loginUser answers). 1011: the
     * user closed the page, so this screen closes. Any other code, or a failed exchange, falls back
     * to the phone-number screen.
     */
    static final class ShanYanLoginListener implements OneKeyLoginListener {
        private final ShanYanDelegateActivity activity;

        ShanYanLoginListener(ShanYanDelegateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void getOneKeyLoginStatus(int code, String result) {
            LogUtil.d("ShanYanDelegateActivity", "one-tap " + code + " " + result);
            if (code == 1011) {
                AppUtil.safeDismiss(activity.progressDialog);
                activity.finish();
                return;
            }
            // token stays null unless code is 1000 and the result JSON has a token. For example,
            // code 1000 with result {} gives null and falls back to the phone-number screen, as a
            // malformed result does.
            String token = null;
            if (code == 1000) {
                try {
                    token = new JSONObject(result).optString("token", null);
                } catch (JSONException e) {
                    LogUtil.e(e);
                }
            }
            if (ValidationUtils.isStringEmpty(token)) {
                openPhoneLogin(activity);
                return;
            }
            LoginTokenInfo info = new LoginTokenInfo();
            info.setAccessCode(token);
            // The exchange runs on the IO scheduler and answers on the main thread, where
            // loginByAccount and openPhoneLogin touch the UI.
            ApiClient.getInstance().getService().verifyMobile(info)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BaseResponse<LoginTokenResponse>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(BaseResponse<LoginTokenResponse> response) {
                            // A null response or a non-200 state counts as failure; both mobile
                            // and token must be non-empty to continue.
                            LoginTokenResponse data = response == null || response.state != 200 ? null : response.data;
                            if (data != null && ValidationUtils.isStringNotEmpty(data.mobile) && ValidationUtils.isStringNotEmpty(data.token)) {
                                activity.loginPresenter.loginByAccount(data.mobile, data.token);
                            } else {
                                openPhoneLogin(activity);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            openPhoneLogin(activity);
                        }
                    });
        }
    }

    /** The server's bind check for the platform just authorised; its answer goes to handleBindResponse. */
    static final class FetchBindTask extends AsyncTask<String, Void, String> {
        private final ShanYanDelegateActivity activity;
        private final String thirdType;

        FetchBindTask(ShanYanDelegateActivity activity, String thirdType) {
            this.activity = activity;
            this.thirdType = thirdType;
        }

        @Override
        protected String doInBackground(String... params) {
            // Reads the activity's current accessToken and openId on the worker thread and returns
            // the raw response text.
            return ServerApi.getUnionLoginInfo(thirdType, activity.accessToken, activity.openId);
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs back on the main thread, where handleBindResponse can build the dialog.
            activity.handleBindResponse(s, thirdType);
        }
    }

    /** 2 s after a sign-in chosen in the bind dialog: says it went through (as the other sign-in screens do). */
    static final class WeChatLoginTimeoutRunnable implements Runnable {
        private final ShanYanDelegateActivity activity;

        WeChatLoginTimeoutRunnable(ShanYanDelegateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            ToastUtil.show(activity, "登录成功");
        }
    }

    /** As WeChatLoginTimeoutRunnable, for QQ. */
    static final class QQLoginTimeoutRunnable implements Runnable {
        private final ShanYanDelegateActivity activity;

        QQLoginTimeoutRunnable(ShanYanDelegateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            ToastUtil.show(activity, "登录成功");
        }
    }

    /**
     * The guest profile of a third-party account that still has to bind a phone: a missing name and
     * icons are filled from what the platform gave (TempCurrentUser) and sent to the server.
     */
    static final class UploadTempUserTask extends AsyncTask<Void, Void, Boolean> {
        private final ShanYanDelegateActivity activity;
        private final User tempUser;

        UploadTempUserTask(ShanYanDelegateActivity activity, User tempUser) {
            this.activity = activity;
            this.tempUser = tempUser;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A guest that already has a name is left unchanged and nothing is sent.
            if (!ValidationUtils.isStringEmpty(tempUser.getName())) {
                return false;
            }
            // The fill-in values come from TempCurrentUser; the server call's result is returned,
            // but no onPostExecute reads it.
            tempUser.setName(TempCurrentUser.INS.getNickName());
            tempUser.setStorage(TempCurrentUser.INS.getStorage());
            tempUser.setIcon(TempCurrentUser.INS.getIconPath());
            tempUser.setLargeIcon(TempCurrentUser.INS.getLargeIconPath());
            return ServerApi.updateUserInfo(tempUser);
        }
    }
}
