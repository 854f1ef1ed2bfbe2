/*
 * Runs a one-tap phone-number login screen through PhoneNumberAuthHelper, offers buttons that
 * switch to QQ or WeChat login, and routes the user onward once any login succeeds. onCreate reads
 * the launch data into route, lastPage, action and newTask, registers with EventBus, creates the
 * PhoneAccountManager and ThirdPartyLogin helpers, and then initOneTapAuth configures the auth
 * page and its listeners. A token from the auth page goes to loginWithAccessCode, which trades it
 * for a mobile and token and signs in through PhoneAccountManager. A platform authorization goes
 * through requestThirdPartyLogin and handleBindResponse, which may show a bind dialog before
 * ThirdPartyLogin finishes the login. Success callbacks meet in loginSucc, whose posted LoginEvent
 * comes back to loginEvent to fetch a bonus route and run routeAfterStart; most failures quit the
 * auth page, finish and open RegisterAndLoginActivity.
 */
package cn.galvivo.modules.login_register.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import app.login.presenter.PhoneAccountManager;

import analytics2.StatUtil;

import api.ApiClient;

import callback.LoginCallback;
import callback.ThirdLoginCallback;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.LoginSuccessNextAction;
import cn.galvivo.consts.ColorvEvent;
import cn.galvivo.consts.Settings;
import cn.galvivo.modules.login_register.model.DefaultLoginPageData;
import cn.galvivo.modules.login_register.model.LoginTokenInfo;
import cn.galvivo.modules.login_register.model.LoginTokenResponse;
import cn.galvivo.modules.login_register.model.MainPageTransformData;
import cn.galvivo.modules.main.model.bean.AlipayBonusInfo;
import cn.galvivo.modules.main.ui.activity.FriendLinkActivity;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.modules.main.ui.activity.StartActivity;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.server.handler.film.QQLogin;
import cn.galvivo.ui.activity.LandingAlbumActivity;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.SettingPreference;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.ActivityUtils;
import cn.galvivo.utilcode.util.KeyboardUtils;
import cn.galvivo.utils.ActivityManagerUtils;
import cn.galvivo.utils.event.LoginEvent;

import cn.galvivo.R;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import app.config.AppConfig;
import app.config.WebUrls;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import lifecycle.LifecycleBinder;

import navigation.PushJumpHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.business.ThirdPartyLogin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import wechat.WeChatLogin;

/**
 * Implements every listener interface whose methods are overridden below, so PhoneAccountManager,
 * ThirdPartyLogin and the QQ and WeChat login singletons all report into this one activity and
 * share its fields.
 */
public class OauthLoginActivity extends BaseActivity implements ThirdLoginCallback, LoginCallback, PhoneAccountManager.AccountListener,
        PhoneAccountManager.PhoneVerifyListener {
    /**
     * Serves two purposes: it is the intent extra key for the login flag, and it is the LoginEvent
     * message that loginSucc posts and loginEvent matches.
     */
    public static final String LOGIN = "login";
    /**
     * route, lastPage, action and newTask come either from DefaultLoginPageData or from plain
     * extras in onCreate. They are forwarded unchanged to RegisterAndLoginActivity,
     * VerifyCodeActivity and ThirdBindPhoneActivity. Comparing lastPage with StartActivity's class
     * name decides how the screen exits.
     */
    public String route;
    public String lastPage;
    public String action;
    public boolean newTask;
    /**
     * Holds the PhoneAccountManager that runs loginByAccount, registerAccount and sendVerifyCode;
     * its results come back through loginUser, registerUser and onGetverify.
     */
    public PhoneAccountManager thirdPartyLogin;
    /**
     * Carries the device id under "udid" and is attached to the StatUtil events sent from the auth
     * listeners and the login starters.
     */
    public Map<String, String> eventParams;
    /**
     * Shared by startQQLogin, startOtherLogin, startQqLogin and startWechatLogin; each call
     * overwrites the reference, and the login callbacks dismiss whichever dialog was stored last.
     */
    public CustomProgressDialog progressDialog;
    /**
     * Chooses loginByAccount over registerAccount in loginWithAccessCode and is forwarded to
     * RegisterAndLoginActivity; onCreate sets it to true.
     */
    public boolean isLogin;
    public ThirdPartyLogin loginPresenter;
    /**
     * accessToken, unionId and openId are stored by afterQQLogin or afterWeiXinLogin. They are
     * then reused by requestThirdPartyLogin, by startQqLogin and startWechatLogin, and by the
     * VerifyCodeActivity launch in onGetverify.
     */
    public String accessToken;
    public String unionId;
    public String openId;
    /**
     * Created in handleBindResponse and dismissed by loginEvent once a login succeeds, because the
     * left button's click does not close it itself.
     */
    public AlertDialog bindDialog;
    public String telNumber;
    /**
     * Read from the server's "auto_bind"; 0 and 1 select different stat events, and in onGetverify
     * any non-zero value selects the VerifyCodeActivity overload that also takes the platform ids.
     */
    public int autoBind;
    public String bindType;
    public Map<String, String> bindParams;
    public DefaultLoginPageData loginPageData;
    public PhoneNumberAuthHelper authHelper;
    public MainPageTransformData mainPageData;
    /**
     * Set by requestThirdPartyLogin and cleared in handleBindResponse's finally block, so a second
     * authorization callback arriving mid-request is dropped.
     */
    public boolean requesting;
    public CustomProgressDialog registerProgressDialog;
    public CustomProgressDialog verifyProgressDialog;
    /**
     * Mirrors the auth page's policy checkbox as reported by UI click code 700003; starts false,
     * so the custom buttons ask for agreement until the box has been reported checked.
     */
    public boolean agreedPolicy = false;
    /**
     * Gives anonymous listeners and runnables a reference to the activity, because inside them a
     * bare this refers to the inner object.
     */
    public OauthLoginActivity mActivity = this;

    /**
     * Returns only the stored policy-agreement flag from MyPreference.
     */
    public static boolean useShanYan(){
        return MyPreference.INSTANCE.isAgreePolicy();
    }

    /**
     * Writes the extras that onCreate reads back whenever no StartLoginPageData extra is present.
     * With newTask the intent goes to PushJumpHandler; otherwise it is started directly from the
     * given context.
     */
    public static void launchActivity(Context context, boolean login, boolean newTask, String route, String lastPage, String action) {
        Intent intent = new Intent(context, OauthLoginActivity.class);
        intent.putExtra("route", route);
        intent.putExtra(LOGIN, login);
        intent.putExtra("lastpage", lastPage);
        intent.putExtra("action", action);
        intent.putExtra("new_task", newTask);
        if (newTask) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            // A context that is not an Activity has no task of its own, so Android needs
            // FLAG_ACTIVITY_NEW_TASK before it will start the activity from that context.
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Only a launch from StartActivity that also carries main-page data continues past the first
     * check; every other case just finishes. For example, with lastPage equal to StartActivity's
     * name, mainPageData set, notices on and landing_page 2, it opens LandingMusicActivity for
     * result 100, and onActivityResult then opens MainActivity.
     */
    public final void routeAfterStart() {
        if (!StartActivity.class.getName().equals(lastPage) || mainPageData == null) {
            finishActivity();
            return;
        }

        //设置从启动页跳转
        MyApplication.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Settings.getInstance().isShowNotice()) {
                    // The default of 0 falls to the final else branch, which opens MainActivity
                    // directly.
                    int landingPageType = SettingPreference.INSTANCE.getAttributeInt("landing_page", 0);
                    if (landingPageType == 1) {
                        Intent intent = new Intent(mActivity, LandingAlbumActivity.class);
                        // Request code 100 is matched in onActivityResult, which then opens
                        // MainActivity.
                        startActivityForResult(intent, 100);
                    } else if (landingPageType == 2) {
                        Intent intent = new Intent().setClassName(OauthLoginActivity.this, "cn.galvivo.modules.main.ui.activity.LandingMusicActivity");
                        startActivityForResult(intent, 100);
                    } else if (landingPageType == 3) {
                        Intent intent = new Intent(OauthLoginActivity.this, FriendLinkActivity.class);
                        startActivityForResult(intent, 100);
                    } else {
                        // Covers landing_page 0 and every value outside 1 to 3.
                        startMainActivity();
                        finishActivity();
                    }
                } else {
                    // With notices turned off, the landing pages are skipped and MainActivity
                    // opens at once.
                    startMainActivity();
                    finishActivity();
                }
            }
        }, 50L);
    }

    /**
     * Hides the keyboard and asks the server for a login task notice. Only a state of 200 with
     * non-null data and a non-null route leads to a jump; any other state, a null body or a
     * network failure is dropped without feedback.
     */
    public final void requestBonusAndJump() {
        KeyboardUtils.hideSoftInput(this);
        ApiClient.getInstance().getApiService().getLoginTaskNotice().enqueue(new Callback<BaseResponse<AlipayBonusInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<AlipayBonusInfo>> call, Response<BaseResponse<AlipayBonusInfo>> response) {
                if (response.body() != null && response.body().state == 200) {
                    AlipayBonusInfo info = response.body().data;
                    if (info != null && info.route != null) {
                        UnifyJumpHandler.INS.jump(OauthLoginActivity.this, info.route, false);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<AlipayBonusInfo>> call, Throwable t) {
            }
        });
    }

    /**
     * Exchanges the one-tap access code for a mobile number and token through verifyMobile. The
     * request runs on the io scheduler, its result is delivered on the main thread, and it is
     * bound to end at ON_DESTROY. When both values are non-empty, PhoneAccountManager continues
     * the login, and its answer reaches loginUser or registerUser. Any other outcome, such as
     * empty fields, a non-200 state, null data or an error, finishes this screen and opens
     * RegisterAndLoginActivity.
     */
    public final void loginWithAccessCode(String string) {
        LoginTokenInfo info = new LoginTokenInfo();
        info.setAccessCode(string);
        ApiClient.getInstance().getOrCreateApiService().verifyMobile(info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(LifecycleBinder.bindUntil(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(new SingleObserver<BaseResponse<LoginTokenResponse>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(BaseResponse<LoginTokenResponse> response) {
                        if (response != null && response.state == 200 && response.data != null) {
                            LoginTokenResponse data = response.data;
                            String mobile = data.mobile;
                            String token = data.token;
                            if (ValidationUtils.isStringNotEmpty(mobile) && ValidationUtils.isStringNotEmpty(token)) {
                                AppUtil.safeDismiss(verifyProgressDialog);
                                // The verify dialog is already dismissed; this branch picks login
                                // or registration for the same mobile and token pair.
                                if (isLogin) {
                                    thirdPartyLogin.loginByAccount(mobile, token);
                                } else {
                                    thirdPartyLogin.registerAccount(mobile, token);
                                }
                            } else {
                                AppUtil.safeDismiss(verifyProgressDialog);
                                // finish also closes StartActivity through the override below. The
                                // fallback then uses the plain extras unless this was a
                                // StartActivity launch with main-page data; for example, a null
                                // lastPage makes the condition true and takes the launchActivity
                                // branch.
                                finish();
                                if (!StartActivity.class.getName().equals(lastPage) || mainPageData == null) {
                                    RegisterAndLoginActivity.launchActivity(mActivity, isLogin, newTask, route, lastPage, action);
                                } else {
                                    // showActivity receives the whole DefaultLoginPageData, so the
                                    // next screen keeps the main-page data needed for the
                                    // post-login landing flow.
                                    RegisterAndLoginActivity.showActivity(mActivity, loginPageData);
                                }
                            }
                        } else {
                            AppUtil.safeDismiss(verifyProgressDialog);
                            finish();
                            if (!StartActivity.class.getName().equals(lastPage) || mainPageData == null) {
                                RegisterAndLoginActivity.launchActivity(mActivity, isLogin, newTask, route, lastPage, action);
                            } else {
                                RegisterAndLoginActivity.showActivity(mActivity, loginPageData);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtil.safeDismiss(verifyProgressDialog);
                        finish();
                        if (!StartActivity.class.getName().equals(lastPage) || mainPageData == null) {
                            RegisterAndLoginActivity.launchActivity(mActivity, isLogin, newTask, route, lastPage, action);
                        } else {
                            RegisterAndLoginActivity.showActivity(mActivity, loginPageData);
                        }
                    }
                });
    }

    /**
     * Queries the server on the AsyncTask thread pool for whether this platform account should be
     * bound. It hands the raw JSON string to handleBindResponse on the UI thread, and that method
     * clears requesting in its finally block.
     */
    public final void requestThirdPartyLogin(final String platform) {
        if (requesting) {
            return;
        }
        requesting = true;
        new AsyncTask<String, String, String>() {
            @Override
            public String doInBackground(String... params) {
                return ServerApi.getUnionLoginInfo(platform, unionId, openId);
            }

            @Override
            public void onPostExecute(String s) {
                handleBindResponse(s, platform);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Copies the launch context from mainPageData into MainActivity's extras. Without main-page
     * data, MainActivity starts with no extras, and custom_content is added only when it is
     * non-empty.
     */
    public final void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        if (mainPageData != null) {
            intent.putExtra("from_start", mainPageData.getFrom_start());
            intent.putExtra("isPushStart", mainPageData.isPushStart());
            intent.putExtra("isH5Start", mainPageData.isH5Start());
            intent.putExtra("uri", mainPageData.getUri());
            if (ValidationUtils.isStringNotEmpty(mainPageData.getCustom_content()))
                intent.putExtra("custom_content", mainPageData.getCustom_content());
        }
        startActivity(intent);
    }

    /**
     * Builds the token listener, gets the helper, starts the environment check, applies the page
     * styling, adds the custom button layout unless forcedLogin is 4, and installs the UI click
     * listener. The login page itself is requested only when the token listener sees code 600024,
     * which calls getLoginToken with a 5000 ms timeout.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public final void initOneTapAuth() {
        TokenResultListener tokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String rst) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(rst);
                    LogUtil.log("ShanYanDelegateActivity", "success:" + tokenRet.getCode());
                    switch (tokenRet.getCode()) {
                        // Code 600001 is ignored, so the screen stays as it is.
                        case "600001":
                            break;
                        case "600024":
                            authHelper.getLoginToken(mActivity, 5000);
                            break;
                        case "600000":
                            // Code 600000 sends the token to loginWithAccessCode and then detaches
                            // the listener, so later token callbacks no longer reach this logic
                            // once the code has been handed off.
                            StatUtil.onEvent(51901017, eventParams);
                            String accessCode = tokenRet.getToken();
                            loginWithAccessCode(accessCode);
                            authHelper.setAuthListener(null);
                            break;
                        // Every other code quits the auth page and falls back to
                        // RegisterAndLoginActivity.
                        default:
                            // finish runs only inside the null check, but the fallback launch
                            // below runs in either case.
                            if (authHelper != null) {
                                authHelper.quitLoginPage();
                                finish();
                            }
                            if (!StartActivity.class.getName().equals(lastPage) || mainPageData == null) {
                                RegisterAndLoginActivity.launchActivity(mActivity, isLogin, newTask, route, lastPage, action);
                            } else {
                                RegisterAndLoginActivity.showActivity(mActivity, loginPageData);
                            }
                            break;
                    }
                } catch (Exception e) {
                    if (authHelper != null) {
                        authHelper.quitLoginPage();
                        finish();
                    }
                    if (!StartActivity.class.getName().equals(lastPage) || mainPageData == null) {
                        RegisterAndLoginActivity.launchActivity(mActivity, isLogin, newTask, route, lastPage, action);
                    } else {
                        RegisterAndLoginActivity.showActivity(mActivity, loginPageData);
                    }
                }
            }

            @Override
            public void onTokenFailed(String rst) {
                LogUtil.log("ShanYanDelegateActivity", "error:" + rst);
                try {
                    TokenRet tokenRet = TokenRet.fromJson(rst);
                    LogUtil.log("ShanYanDelegateActivity", "success:" + tokenRet.getCode());
                    switch (tokenRet.getCode()) {
                        // Code 700000 quits the page. Only when launched from StartActivity does
                        // it go on to dismiss the verify dialog, open MainActivity and finish;
                        // from any other page it closes with no fallback screen.
                        case "700000":
                            StatUtil.onEvent(51901016, eventParams);
                            if (authHelper != null) {
                                authHelper.quitLoginPage();
                                finish();
                            }
                            if (!TextUtils.isEmpty(lastPage)) {
                                if (StartActivity.class.getName().equals(lastPage)) {
                                    AppUtil.safeDismiss(verifyProgressDialog);
                                    startMainActivity();
                                    finishActivity();
                                }
                            }
                            break;
                        // Code 700001 quits the page and opens RegisterAndLoginActivity, using the
                        // same StartActivity rule as the other fallbacks.
                        case "700001":
                            if (authHelper != null) {
                                authHelper.quitLoginPage();
                                finish();
                            }
                            if (!StartActivity.class.getName().equals(lastPage) || mainPageData == null) {
                                RegisterAndLoginActivity.launchActivity(mActivity, isLogin, newTask, route, lastPage, action);
                            } else {
                                RegisterAndLoginActivity.showActivity(mActivity, loginPageData);
                            }
                            break;
                        default:
                            // Any other failure first reports the device id and the raw failure
                            // string as a stat event, then falls back like code 700001.
                            Map<String, String> errorParams = new HashMap<>();
                            errorParams.put("udid", AppConfig.deviceId);
                            errorParams.put("errorMsg", rst);
                            StatUtil.onEvent(51901021, errorParams);
                            if (authHelper != null) {
                                authHelper.quitLoginPage();
                                finish();
                            }
                            if (!StartActivity.class.getName().equals(lastPage) || mainPageData == null) {
                                RegisterAndLoginActivity.launchActivity(mActivity, isLogin, newTask, route, lastPage, action);
                            } else {
                                RegisterAndLoginActivity.showActivity(mActivity, loginPageData);
                            }
                            break;
                    }
                } catch (Exception ex) {
                    if (authHelper != null) {
                        authHelper.quitLoginPage();
                        finish();
                    }
                    if (!StartActivity.class.getName().equals(lastPage) || mainPageData == null) {
                        RegisterAndLoginActivity.launchActivity(mActivity, isLogin, newTask, route, lastPage, action);
                    } else {
                        RegisterAndLoginActivity.showActivity(mActivity, loginPageData);
                    }
                }
            }
        };
        // The token listener attached here stays attached until the 600000 branch or onDestroy
        // sets it to null.
        authHelper = PhoneNumberAuthHelper.getInstance(MyApplication.getAppContext(), tokenResultListener);
        authHelper.setAuthSDKInfo("YOUR_AUTH_SDK_INFO");
        authHelper.checkEnvAvailable(2);

        // The vertical offsets in dp stack the page elements from top to bottom: logo 80, number
        // field 181, privacy text 249, login button 330 and switch text 394. Changing one value
        // without the others can make the elements overlap.
        AuthUIConfig authUIConfig = new AuthUIConfig.Builder()
                .setLightColor(true)
                .setLogoImgDrawable(MyApplication.getAppContext().getDrawable(2131231844))  //设置App图标
                .setLogoWidth(64)  //App图标宽度(单位dp)
                .setLogoHeight(64)  //App图标高度(单位dp)
                .setLogoOffsetY(80)  //设置logo相对于标题栏下边缘y偏移
                .setNavText("一键登录")  //标题栏文字
                .setNavColor(getResources().getColor(2131099889))  //标题栏颜色
                .setNavTextColor(getResources().getColor(2131099758))  //标题栏文字颜色
                .setSloganHidden(true)  //设置是否隐藏slogan
                .setNavReturnImgDrawable(ContextCompat.getDrawable(this, 2131232427))
                .setNumberColor(getResources().getColor(2131099758))
                .setNumFieldOffsetY(181)
                .setNumberSizeDp(40)
                .setPrivacyOffsetY(249)
                .setAppPrivacyOne("《用户协议》", WebUrls.userAgreementUrl)  //协议1：名称、协议链接
                .setAppPrivacyTwo("《隐私协议》", WebUrls.privacyPolicyUrl) //协议2：名称、协议链接
                .setVendorPrivacyPrefix("《")  //设置隐私条款名称前缀符号
                .setVendorPrivacySuffix("》")  //设置隐私条款名称结尾符号
                .setAppPrivacyColor(getResources().getColor(2131099794), getResources().getColor(2131099780))
                .setPrivacyTextSize(12)
                .setLogBtnText("\u2f00\u952e\u767b\u5f55")
                .setLogBtnTextColor(getResources().getColor(2131099889))
                .setLogBtnTextSizeDp(18)
                .setLogBtnHeight(48)
                .setLogBtnMarginLeftAndRight(16) //设置登录按钮左右边距
                .setLogBtnBackgroundDrawable(ContextCompat.getDrawable(this, 2131234528))
                .setLogBtnOffsetY(330)
                .setSwitchAccText("短信登录")
                .setLogBtnToastHidden(true)
                .setSwitchAccTextSizeDp(18)
                .setSwitchAccTextColor(getResources().getColor(2131099758))
                .setSwitchOffsetY(394)
                .setUncheckedImgDrawable(getDrawable(2131231806))
                .setCheckedImgDrawable(getDrawable(2131231805))
                .create();
        authHelper.setAuthUIConfig(authUIConfig);

        // When forcedLogin is 4, the custom layout is not added, so its two extra login buttons do
        // not appear.
        if (Settings.getInstance().forcedLogin != 4) {
            AuthRegisterXmlConfig authRegisterXmlConfig = new AuthRegisterXmlConfig.Builder()
                    .setLayout(2131558885, new AbstractPnsViewDelegate() {
                        @Override
                        public void onViewCreated(View pnsView) {
                            // Before starting WeChat login this button checks agreedPolicy. If it
                            // is false, a privacy dialog appears: confirming starts the login, and
                            // cancelling shows a long toast built from the app label.
                            pnsView.findViewById(R.id.btn_otherLogin).setOnClickListener(new View.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(View v) {
                                    if (agreedPolicy) {
                                        startOtherLogin();
                                    } else {
                                        CommonDialog.showPrivacyAgreement(ActivityUtils.getTopActivity(), new CommonDialog.ActionListener() {
                                            @Override
                                            public void onCancel() {
                                                ToastUtils2.showLong(mActivity, getPackageManager().getApplicationLabel(getApplicationInfo()) + ":请勾选协议");
                                            }

                                            @Override
                                            public void onConfirm() {
                                                startOtherLogin();
                                            }
                                        });
                                    }
                                    // The click is tracked at the end of the handler, whether it
                                    // started a login or only showed the dialog.
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                }
                            });

                            // This button starts the QQ path through startQQLogin, behind the same
                            // policy-agreement check.
                            pnsView.findViewById(R.id.btn_smsLogin).setOnClickListener(new View.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(View v) {
                                    if (agreedPolicy) {
                                        startQQLogin();
                                    } else {
                                        CommonDialog.showPrivacyAgreement(ActivityUtils.getTopActivity(), new CommonDialog.ActionListener() {
                                            @Override
                                            public void onCancel() {
                                                ToastUtils2.showLong(mActivity, getPackageManager().getApplicationLabel(getApplicationInfo()) + ":请勾选协议");
                                            }

                                            @Override
                                            public void onConfirm() {
                                                startQQLogin();
                                            }
                                        });
                                    }
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                }
                            });
                        }
                    })
                    .build();
            authHelper.addAuthRegisterXmlConfig(authRegisterXmlConfig);
        }
        // Parses the event's JSON first. An empty string leaves obj null, so neither case acts.
        // Malformed JSON becomes an empty object, and optBoolean then returns false, so code
        // 700003 stores false and code 700002 shows the reminder toast.
        authHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObj) {
                JSONObject obj;
                try {
                    if (!TextUtils.isEmpty(jsonObj)) {
                        obj = new JSONObject(jsonObj);
                    } else {
                        obj = null;
                    }
                } catch (JSONException e) {
                    obj = new JSONObject();
                }
                switch (code) {
                    case "700003":
                        if (obj != null) {
                            agreedPolicy = obj.optBoolean("isChecked");
                        }
                        break;
                    case "700002":
                        if (obj != null && !obj.optBoolean("isChecked")) {
                            Toast toast = ToastUtils2.createToast(MyApplication.getAppContext(), "请勾选同意上面的协议");
                            // Places the reminder horizontally centered at the bottom edge, raised
                            // 48 dp.
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, AppUtil.dp2px(48f));
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.show();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Quits the auth page, logs the start, shows a progress dialog and starts QQ authorization
     * with this activity as both host and callback. The authorization result comes back through
     * the callbacks implemented here, with onActivityResult forwarding request code 11101 to the
     * Tencent SDK.
     */
    public final void startQQLogin() {
        if (null != authHelper) {
            authHelper.quitLoginPage();
        }
        StatUtil.onEvent(51901020, eventParams);
        progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(2131887179));
        StatUtil.onEvent(10040);
        QQLogin.getInstance().login(this, this);
    }

    /**
     * Second QQ step after the bind check: it passes the stored tokens to loginPresenter.loginQQ.
     * With changeBind, which the bind dialog's left button sets, a success toast is posted on a
     * 2000 ms timer that is independent of when the presenter answers.
     */
    public final void startQqLogin(final boolean changeBind) {
        progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(2131887179));
        loginPresenter.loginQQ(accessToken, unionId, openId, "aliYun");
        if (changeBind) {
            MyApplication.getUiHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.showShortToast("登录成功");
                }
            }, 2000L);
        }
    }

    /**
     * On state 200, a true show_dialog builds a dialog from server-supplied texts and the existing
     * account's details; otherwise it goes straight on to the platform login. A non-200 state
     * shows a network-error toast, a missing key or malformed JSON is only logged, and finally
     * always clears requesting so that a later attempt can run.
     */
    public final void handleBindResponse(String s, final String type) {
        bindType = type;
        // bindParams is recreated on each response, so the stat events below always carry the
        // current bindType.
        bindParams = new HashMap<>();
        bindParams.put("bindType", bindType);
        try {
            JSONObject jsonObject = new JSONObject(s);
            int state = jsonObject.getInt("state");
            if (state == 200) { // ok
                JSONObject data = (JSONObject) jsonObject.get("data");
                if (data.getBoolean("show_dialog")) {
                    String left = data.getString("dialog_left_text");
                    String right = data.getString("dialog_right_text");
                    String title = data.getString("dialog_title");
                    data.getString("platform");
                    telNumber = data.getString("tel_number");
                    autoBind = data.getInt("auto_bind");
                    JSONObject user = (JSONObject) data.get("user");
                    String iconUrl = user.getString("icon_url");
                    String name = user.getString("name");
                    int id = user.getInt("id");
                    String phone = user.getString("phone");

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View view = View.inflate(this, 2131559034, null);
                    ((TextView) view.findViewById(R.id.tv_title)).setText(title);
                    ((TextView) view.findViewById(R.id.tv_left_text)).setText(left);
                    ((TextView) view.findViewById(R.id.tv_right_text)).setText(right);
                    ((HeadIconView) view.findViewById(R.id.head_icon)).setUserIcon(id, iconUrl, 0);
                    ((TextView) view.findViewById(R.id.tv_name)).setText(name);
                    ((TextView) view.findViewById(R.id.tv_desc)).setText(phone);
                    builder.setView(view);
                    bindDialog = builder.create();

                    // autoBind values other than 0 or 1 log neither event.
                    if (autoBind == 0) {
                        StatUtil.onEvent(52603001);
                    } else if (autoBind == 1) {
                        StatUtil.onEvent(52603004, bindParams);
                    }

                    // Right button: requests a verification code for the server's tel_number and
                    // closes the dialog. The result reaches onGetverify, which opens
                    // VerifyCodeActivity.
                    view.findViewById(R.id.tv_right_text).setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            thirdPartyLogin.sendVerifyCode(telNumber, "login_v4");
                            bindDialog.dismiss();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });

                    // Left button: logs the choice and continues the platform login with
                    // changeBind true; the dialog stays open until loginEvent dismisses it.
                    view.findViewById(R.id.tv_left_text).setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            if (autoBind == 0) {
                                StatUtil.onEvent(52603002);
                            } else if (autoBind == 1) {
                                StatUtil.onEvent(52603005, bindParams);
                            }
                            // bindType is the platform string passed to requestThirdPartyLogin,
                            // either "weixin" or "qq"; any other value starts nothing.
                            if (TextUtils.equals("weixin", bindType)) {
                                startWechatLogin(true);
                            } else if (TextUtils.equals("qq", bindType)) {
                                startQqLogin(true);
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    // Android throws a window token error when a dialog is shown for a finished
                    // activity, so the dialog is shown only while the activity is alive.
                    if (ActivityUtils.isActivityAlive(this))
                        bindDialog.show();
                } else {
                    if (TextUtils.equals("weixin", bindType)) {
                        startWechatLogin(false);
                    } else if (TextUtils.equals("qq", bindType)) {
                        startQqLogin(false);
                    }
                }
            } else {
                Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        } finally {
            requesting = false;
        }
    }

    /****************************  QQ登录回调  ***********************************/
    @Override
    public void afterQQLogin(String accessToken, String unionId, String openId) {
        // Does nothing when loginPresenter is null. Otherwise it stores the QQ ids for the later
        // steps, logs the authorized and next steps, and starts the server bind check for "qq".
        if (loginPresenter != null) {
            AppUtil.safeDismiss(progressDialog);
            AppUtil.safeDismiss(verifyProgressDialog);
            this.accessToken = accessToken;
            this.unionId = unionId;
            this.openId = openId;

            // Each ColorvEvent call passes the enum's value count and the ordinal of the step
            // reached.
            ColorvEvent.onEvent(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length,
                    ColorvEvent.EVENT_QQ_LOGIN.qq_auth_success.ordinal());
            ColorvEvent.onEvent(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length,
                    ColorvEvent.EVENT_QQ_LOGIN.qq_login_next.ordinal());

            requestThirdPartyLogin("qq");
        }
    }

    public void afterWeiBoLogin(String avatarUrl, String name, String username, String platformType, String openId) {
    }

    /****************************  微信登录回调  ***********************************/
    @Override
    public void afterWeiXinLogin(String accessToken, String unionId, String openId) {
        // Handles WeChat the same way afterQQLogin handles QQ: it stores the ids, logs the two
        // steps and runs the bind check for "weixin".
        if (loginPresenter != null) {
            AppUtil.safeDismiss(progressDialog);
            AppUtil.safeDismiss(verifyProgressDialog);
            this.accessToken = accessToken;
            this.unionId = unionId;
            this.openId = openId;

            ColorvEvent.onEvent(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length,
                    ColorvEvent.EVENT_WECHAT_LOGIN.wechat_auth_success.ordinal());
            ColorvEvent.onEvent(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length,
                    ColorvEvent.EVENT_WECHAT_LOGIN.wechat_login_next.ordinal());

            requestThirdPartyLogin("weixin");
        }
    }

    /*************************** 输入手机回调 **********************/
    @Override
    public void onCheckPhoneNumError() {
    }

    /**
     * The route is a JSON string; if it does not parse, the error is only logged and no jump
     * happens.
     */
    public final void jumpToRouteJson(String routerJson) {
        try {
            JSONObject object = new JSONObject(routerJson);
            UnifyJumpHandler.INS.jump(this, object, false);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Starts WeChat authorization; unlike startQQLogin it leaves the auth page open. The
     * authorization result comes back through afterWeiXinLogin.
     */
    public final void startOtherLogin() {
        StatUtil.onEvent(51901019, eventParams);
        progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(2131887179));
        // Keeps the dialog in a local variable so the 5000 ms timer dismisses this dialog even if
        // the progressDialog field has been reassigned by then.
        final CustomProgressDialog authDialog = progressDialog;
        StatUtil.onEvent(10039);
        WeChatLogin.getInstance().login(this, this);
        MyApplication.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtil.safeDismiss(authDialog);
            }
        }, 5000L);
    }

    /**
     * Second WeChat step after the bind check, mirroring startQqLogin but passing
     * "RegisterAndLogin" as the source string to loginWeixin.
     */
    public final void startWechatLogin(final boolean changeBind) {
        progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(2131887179));
        loginPresenter.loginWeixin(accessToken, unionId, openId, "RegisterAndLogin");
        if (changeBind) {
            MyApplication.getUiHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.showShortToast("登录成功");
                }
            }, 2000L);
        }
    }

    /**
     * Every finish path, including finishActivity and the fallbacks, also closes StartActivity
     * through ActivityManagerUtils.
     */
    @Override
    public void finish() {
        super.finish();
        LogUtil.log("ShanYanDelegateActivity", "finish");
        ActivityManagerUtils.INS.finishActivity(StartActivity.class);
    }

    /**
     * Several callbacks can end the screen in one flow, for example loginSucc followed by
     * registerUser, so the isFinishing check avoids calling finish twice.
     */
    public void finishActivity() {
        if (!isFinishing()) {
            finish();
        }
    }

    /*****************************登录成功**************************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginEvent(LoginEvent loginEvent) {
        if (LOGIN.equals(loginEvent.getMsg())) {
            MyPreference.INSTANCE.setAttributeInt("login_history", 1);
            if (bindDialog != null && bindDialog.isShowing()) {
                bindDialog.dismiss();
            }
            requestBonusAndJump();
            routeAfterStart();
        }
    }

    /**
     * 登录失败
     */
    @Override
    public void loginFail() {
        ToastUtils2.showShortToast("登录失败");
        AppUtil.safeDismiss(progressDialog);
        finishActivity();
    }

    /**
     * Shared success path for phone, QQ and WeChat logins. It broadcasts the login, starts push
     * work, sets RESULT_OK and uploads contacts if needed. It finishes here except in the
     * StartActivity case, where routeAfterStart handles the exit. With isNeedJump it posts
     * LoginSuccessNextAction only when both lastPage and action are non-empty, and it jumps to
     * route when that is non-empty.
     */
    public final void loginSucc(boolean isNeedJump) {
        EventBus.getDefault().post(new LoginEvent(LOGIN));
        AppUtil.startPushWork(this);
        setResult(RESULT_OK);
        ServerApi.uploadContactsIfNeeded();
        if (!StartActivity.class.getName().equals(lastPage) || mainPageData == null) {
            finishActivity();
        }
        if (isNeedJump) {
            if (ValidationUtils.isStringNotEmpty(lastPage) && ValidationUtils.isStringNotEmpty(action)) {
                EventBus.getDefault().post(new LoginSuccessNextAction("", lastPage, action));
            }
            if (ValidationUtils.isStringNotEmpty(route)) {
                jumpToRouteJson(route);
            }
        }

    }

    /**
     * 登录成功
     */
    @Override
    public void loginSuccess() {
        AppUtil.safeDismiss(progressDialog);
        JSONObject event = new JSONObject();
        try {
            event.put("success", true);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        ColorvEvent.onEvent(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length,
                ColorvEvent.EVENT_WECHAT_LOGIN.wechat_login_state.ordinal(), event);
        ColorvEvent.onEvent(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length,
                ColorvEvent.EVENT_QQ_LOGIN.qq_login_state.ordinal(), event);

        // The route is jumped to in loginSucc, and requestBonusAndJump runs here, again through
        // loginEvent.
        MobclickAgent.onProfileSignIn("" + ServerHandler.getCurrentUserId());

        // Quitting the auth page after loginSucc also closes the one-tap page when the third-party
        // login started from startOtherLogin, which left that page open.
        loginSucc(true);
        requestBonusAndJump();
        if (null != authHelper) {
            authHelper.quitLoginPage();
        }
    }

    /**
     * Answer to loginByAccount. A user leads to the success path, while a null user opens
     * RegisterAndLoginActivity under the StartActivity rule; the auth page is quit in both cases.
     */
    @Override
    public void loginUser(User user) {
        AppUtil.safeDismiss(registerProgressDialog);
        AppUtil.safeDismiss(verifyProgressDialog);
        if (user != null) {
            JSONObject event = new JSONObject();
            try {
                event.put("success", true);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
            ColorvEvent.onEvent(102600, ColorvEvent.EVENT_PHONE_LOGIN.values().length,
                    ColorvEvent.EVENT_PHONE_LOGIN.login_state.ordinal(),
                    event);
            MobclickAgent.onProfileSignIn("" + ServerHandler.getCurrentUserId());
            loginSucc(true);
        } else {
            if (!StartActivity.class.getName().equals(lastPage) || mainPageData == null) {
                RegisterAndLoginActivity.launchActivity(mActivity, isLogin, newTask, route, lastPage, action);
            } else {
                RegisterAndLoginActivity.showActivity(mActivity, loginPageData);
            }
        }
        if (null != authHelper) {
            authHelper.quitLoginPage();
        }

    }

    /**
     * Answer to registerAccount. A null user only dismisses the dialog, with no fallback screen
     * and no finish.
     */
    @Override
    public void registerUser(User user) {
        AppUtil.safeDismiss(registerProgressDialog);
        if (user != null) {
            JSONObject event = new JSONObject();
            try {
                event.put("success", true);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
            ColorvEvent.onEvent(102500, ColorvEvent.EVENT_PHONE_REGISTER.values().length,
                    ColorvEvent.EVENT_PHONE_REGISTER.register_state.ordinal(),
                    event);
            MobclickAgent.onProfileSignIn("" + ServerHandler.getCurrentUserId());
            loginSucc(true);
            finishActivity();
        }
    }

    /**
     * Logs the same success events as loginSuccess, then opens ThirdBindPhoneActivity when binding
     * is needed. The fourth argument is true when no current login string exists.
     */
    @Override
    public void needBindPhone(boolean isNeedBindPhone) {
        AppUtil.safeDismiss(progressDialog);
        JSONObject event = new JSONObject();
        try {
            event.put("success", true);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        ColorvEvent.onEvent(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length,
                ColorvEvent.EVENT_WECHAT_LOGIN.wechat_login_state.ordinal(), event);
        ColorvEvent.onEvent(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length,
                ColorvEvent.EVENT_QQ_LOGIN.qq_login_state.ordinal(), event);
        if (isNeedBindPhone) {
            ThirdBindPhoneActivity.showActivity(this, null, true, ValidationUtils.isStringEmpty(ServerHandler.getCurrentLogin()), false, route, lastPage, action);
        }
    }

    /**
     * Answer to sendVerifyCode from the bind dialog. A non-empty phone with a result other than
     * 401001, 401002 or 401 opens VerifyCodeActivity for telNumber; the excluded results do
     * nothing here. An empty phone shows a retry toast.
     */
    @Override
    public void onGetverify(int result, int msg, final String middlePhone) {
        LogUtil.log("ShanYanDelegateActivity", "onGetverify phoneNumber = " + middlePhone);
        if (ValidationUtils.isStringNotEmpty(middlePhone)) {
            if (result != 401001 && result != 401002 && result != 401) {
                if (autoBind == 0) {
                    StatUtil.onEvent(52603003);
                    // With autoBind 0, the short overload is used; any other value uses the
                    // overload that also passes unionId, openId and bindType.
                    VerifyCodeActivity.showActivity(this, telNumber, true, false, false, false, false, route, lastPage, action);
                } else {
                    StatUtil.onEvent(52603006, bindParams);
                    VerifyCodeActivity.showActivity(this, telNumber, true,
                            false, false, false, false, route, lastPage, action,
                            true, unionId, openId, bindType);
                }
            }
        } else {
            ToastUtils2.showShortToast(this, "获取验证码失败，请检查重试！");
        }
    }

    @Override
    public void onGetverifyVoice(int result, int msg, String middlePhone) {

    }

    public boolean needSetStatusBar() {
        return false;
    }

    /**
     * Request code 100 comes from the landing pages and always leads to MainActivity, whatever the
     * result code. Request code 11101 is forwarded to the Tencent SDK with QQLogin's listener, so
     * the QQ authorization result can be delivered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            startMainActivity();
            finishActivity();
        } else if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, QQLogin.getInstance().getListener());
        }
    }

    /**
     * A StartLoginPageData extra takes precedence over the individual extras, and only that path
     * sets mainPageData, which routeAfterStart and startMainActivity need. The helpers are created
     * before initOneTapAuth because its callbacks call thirdPartyLogin and loginPresenter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorvEvent.onEvent(102600, ColorvEvent.EVENT_PHONE_LOGIN.values().length,
                ColorvEvent.EVENT_PHONE_LOGIN.phone_login_page.ordinal());
        setContentView(2131558814);
        eventParams = new HashMap<>();
        eventParams.put("udid", AppConfig.deviceId);
        getIntent().getBooleanExtra(LOGIN, false);
        isLogin = true;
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
        // Paired with the unregister call in onDestroy; until then this activity receives its own
        // LoginEvent posts.
        EventBus.getDefault().register(this);

        thirdPartyLogin = new PhoneAccountManager();
        thirdPartyLogin.setAccountListener(this);
        thirdPartyLogin.setPhoneVerifyListener(this);
        loginPresenter = new ThirdPartyLogin(this, this);
        initOneTapAuth();
    }

    /**
     * Unregisters from EventBus, clears the static QQLogin callback, releases the presenter and
     * detaches both auth-helper listeners, so that later callbacks no longer reach this destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        QQLogin.callback = null;
        if (loginPresenter != null) {
            loginPresenter.release();
        }
        if (authHelper != null) {
            authHelper.setAuthListener(null);
            authHelper.setUIClickListener(null);
        }
    }

    /**
     * onCancel and onFail both just dismiss the progress dialog and close the screen, with no
     * fallback screen.
     */
    @Override
    public void onCancel(String msg) {
        AppUtil.safeDismiss(progressDialog);
        finishActivity();
    }

    @Override
    public void onFail(String errorMsg) {
        AppUtil.safeDismiss(progressDialog);
        finishActivity();
    }

    /**
     * The only launcher that supplies main-page data; data must be non-null because getNewTask is
     * called on it before the intent is started.
     */
    public static void launchActivity(Context context, DefaultLoginPageData data) {
        Intent intent = new Intent(context, OauthLoginActivity.class);
        intent.putExtra("StartLoginPageData", data);
        if (data.getNewTask()) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
