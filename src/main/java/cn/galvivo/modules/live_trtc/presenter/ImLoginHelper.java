/*
 * Makes sure the IM SDK is logged in as the app's current user and reports the outcome to a
 * LiveLoginCallback. checkLogin() is the entry point. With no app login, it reports failure and
 * opens the login screen. If the SDK is already logged in as that user, it reports success.
 * Otherwise it logs the SDK out and continues with fetchSigAndLogin(), which fetches a user
 * signature, logs out again and logs in with the user id and that signature. onDestroy() clears
 * the callback and context, so any callback that arrives later only logs.
 */
package cn.galvivo.modules.live_trtc.presenter;

import android.content.Context;
import android.text.TextUtils;

import app.media3.ChatLauncher;
import cn.galvivo.modules.live_trtc.util.LiveLoginCallback;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.net.ApiUtils;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.RxSchedulers;
import app.base.mvp.LifecycleBase;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

public class ImLoginHelper extends LifecycleBase {

    public LiveLoginCallback loginListener;
    public Context context;

    /**
     * Leaves the callback and context null, so results are only logged and the login screen is
     * never opened.
     */
    public ImLoginHelper() {
    }

    public ImLoginHelper(Context context, LiveLoginCallback loginListener) {
        this.context = context;
        this.loginListener = loginListener;
        LogUtil.debug("ImLoginHelper", "ImLoginHelper,context=" + context + ",loginView=" + loginListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loginListener = null;
        context = null;
    }

    public void checkLogin() {
        if (ServerHandler.isLoggedIn()) {
            String loginUser = V2TIMManager.getInstance().getLoginUser();
            LogUtil.debug("ImLoginHelper", "checkLogin， loginUser = " + loginUser + "， ServerInterfaceHandler.getCurrentUserId() = " + ServerHandler.getCurrentUserId());
            // The app user id is turned into text with + "" before comparing. For example, SDK
            // user "1024" and app id 1024 match, while a null SDK user never matches.
            if (loginUser != null && loginUser.equals(ServerHandler.getCurrentUserId() + "")) {
                if (loginListener != null) {
                    loginListener.loginSuccess();
                }
            } else {
                // A logout error is handled the same way as a success: in both cases a new
                // signature is fetched and login is attempted.
                V2TIMManager.getInstance().logout(new V2TIMCallback() {
                    @Override
                    public void onError(int errCode, String errMsg) {
                        LogUtil.debug("ImLoginHelper", "checkLogin,,TIMManager.getInstance().logout,onError,errCode=" + errCode + ",errMsg=" + errMsg);

                        fetchSigAndLogin();
                    }

                    @Override
                    public void onSuccess() {
                        LogUtil.debug("ImLoginHelper", "checkLogin,,TIMManager.getInstance().logout,onSuccess");

                        fetchSigAndLogin();
                    }
                });
            }
        } else {
            if (loginListener != null) {
                // Passes false only here; failures on the IM side pass true instead.
                loginListener.loginFail(false, "");
            }
            if (context != null) {
                RegisterAndLoginActivity.showActivity(context, true, false);
            }
        }
    }

    public final void fetchSigAndLogin() {
        // getUserSig runs inside map so the call goes through RxSchedulers' transformer. Its
        // exceptions are caught, so a failed fetch comes out as an empty string rather than an Rx
        // error.
        Observable.just("").map(new Function<String, String>() {
            @Override
            public String apply(String s) throws Exception {
                String sign = "";
                try {
                    String userSig = ApiUtils.getUserSig(null, null);
                    if (userSig != null)
                        sign = userSig;
                } catch (Exception e) {
                    LogUtil.error(e);
                }
                return sign;
            }
        }).compose(RxSchedulers.INSTANCE.ioToMainTransformer()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(String s) {
                // An empty signature gets the same failure report as an Rx error.
                if (!TextUtils.isEmpty(s)) {
                    imLogoutAndLogin(ChatLauncher.integerToString(ServerHandler.getCurrentUserId()), s);
                } else {
                    if (loginListener != null) {
                        loginListener.loginFail(true, "获取sig失败");
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (loginListener != null) {
                    loginListener.loginFail(true, "获取sig失败");
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }


    public final void imLogin(String identify, String userSig) {
        V2TIMManager.getInstance().login(identify, userSig, new V2TIMCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                LogUtil.debug("ImLoginHelper", "imLogin,,TIMManager.getInstance().login,onError,errCode=" + errCode + ",errMsg=" + errMsg);
                // Joins the code and message into one text, for example "errCode=1,errMsg=x".
                String desc = "errCode=" + errCode + ",errMsg=" + errMsg;
                if (loginListener != null) {
                    loginListener.loginFail(true, desc);
                }
            }

            @Override
            public void onSuccess() {
                LogUtil.debug("ImLoginHelper", "imLogin,,TIMManager.getInstance().login,onSuccess");

                onImLoggedIn();

                if (loginListener != null) {
                    loginListener.loginSuccess();
                }
            }
        });

    }

    /**
     * Logs out first so no earlier session stays in place. A logout error still goes on to log in.
     */
    public void imLogoutAndLogin(String identify, String userSig) {
        LogUtil.debug("ImLoginHelper", "imLogoutAndLogin,identify=" + identify);
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            // Stops a repeated onError on this same callback from starting a second login.
            boolean retried = false;

            @Override
            public void onError(int errCode, String errMsg) {
                LogUtil.debug("ImLoginHelper", "imLogoutAndLogin,TIMManager.getInstance().logout,onError,errCode=" + errCode + ",errMsg=" + errMsg);
                if (!retried) {
                    imLogin(identify, userSig);
                    retried = true;
                }
            }

            @Override
            public void onSuccess() {
                LogUtil.debug("ImLoginHelper", "imLogoutAndLogin,,TIMManager.getInstance().logout,onSuccess");
                imLogin(identify, userSig);
            }
        });
    }

    public final void onImLoggedIn() {
    }
}
