package cn.galvivo.server.handler.film;

import android.app.Activity;

import cn.galvivo.ui.activity.LoginCallback;
import cn.galvivo.util.HttpClientHelper;
import cn.galvivo.util.LogUtil;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sign-in with QQ through the QQ Connect SDK. The login screen
 * starts it with login(), hands its activity results to the SDK with getListener(), and gets the
 * token back through its LoginCallback; getUserInfo then reads the QQ profile.
 */
public class QQLogin {
    public static final String APP_ID = "YOUR_QQ_APP_ID";
    /** Public so a screen can drop it when it closes (ShanYanDelegateActivity.onDestroy); the next getInstance makes a new one. */
    public static QQLogin instance;
    public static LoginCallback callback;

    private final IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // The SDK answers with {"access_token", "openid", "expires_in", ...}.
            String accessToken = null;
            String openId = null;
            if (response instanceof JSONObject) {
                accessToken = ((JSONObject) response).optString("access_token", null);
                openId = ((JSONObject) response).optString("openid", null);
            }
            if (callback == null) return;
            if (accessToken == null || openId == null) {
                callback.onLoginFail("get token fail");
            } else {
                callback.onQqLogin(accessToken, openId);
            }
        }

        @Override
        public void onError(UiError error) {
            if (callback != null) {
                callback.onLoginFail(error == null ? null : error.errorMessage);
            }
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onLoginCancel(null);
            }
        }
    };

    public static synchronized QQLogin getInstance() {
        if (instance == null) {
            instance = new QQLogin();
        }
        return instance;
    }

    public void login(Activity activity, LoginCallback loginCallback) {
        callback = loginCallback;
        Tencent tencent = Tencent.createInstance(APP_ID, activity.getApplicationContext(), activity.getPackageName() + ".fileprovider");
        tencent.login(activity, "all", listener);
    }

    /**
     * For the screens that take sign-in answers as callback.LoginCallback: QQ's token and open id
     * come to afterQQLogin (this sign-in gives no union id: null), failure and cancel to onFail/onCancel.
     */
    public void login(Activity activity, final callback.LoginCallback loginCallback) {
        login(activity, new LoginCallback() {
            @Override
            public void onQqLogin(String accessToken, String openId) {
                loginCallback.afterQQLogin(accessToken, openId, null);
            }

            @Override
            public void onWeixinLogin(String accessToken, String openId, String unionId) {
            }

            @Override
            public void onWeiboLogin(String openId, String name, String iconUrl, String gender) {
            }

            @Override
            public void onLoginFail(String msg) {
                loginCallback.onFail(msg);
            }

            @Override
            public void onLoginCancel(String msg) {
                loginCallback.onCancel(msg);
            }
        });
    }

    public IUiListener getListener() {
        return listener;
    }

    /** The QQ profile (ret, nickname, figureurl_qq_1/2, gender) as the JSON text QQ answers; null on failure. */
    public String getUserInfo(String accessToken, String openId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("oauth_consumer_key", APP_ID);
        params.put("openid", openId);
        try {
            return HttpClientHelper.getInstance().httpGet("https://graph.qq.com/user/get_user_info", params, null);
        } catch (RuntimeException e) {
            LogUtil.logException(e);
            return null;
        }
    }
}
