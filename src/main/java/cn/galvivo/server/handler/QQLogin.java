package cn.galvivo.server.handler;

import android.app.Activity;

import callback.LoginCallback;
import cn.galvivo.util.HttpClientHelper;
import cn.galvivo.util.LogUtil;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sign-in with QQ through the QQ Connect SDK. The login screens start it with login(), hand
 * activity results to the SDK with getUiListener(), and get the token back through the static
 * callback, which they clear when they close.
 */
public class QQLogin {
    public static final String APP_ID = "YOUR_QQ_APP_ID";
    public static QQLogin instance;
    public static LoginCallback callback;

    private final IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // The SDK answers with {"access_token", "openid", "expires_in", ...}.
            String accessToken = null;
            String openId = null;
            String expiresIn = null;
            try {
                JSONObject json = (JSONObject) response;
                accessToken = json.optString("access_token", null);
                openId = json.optString("openid", null);
                expiresIn = json.optString("expires_in", null);
            } catch (Exception e) {
                LogUtil.e(e);
            }
            if (callback == null) return;
            if (accessToken == null || openId == null) {
                callback.onFail("get token fail");
            } else {
                callback.afterQQLogin(accessToken, openId, expiresIn);
            }
        }

        @Override
        public void onError(UiError error) {
            if (callback != null) {
                callback.onFail(error == null ? null : error.errorMessage);
            }
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onCancel(null);
            }
        }
    };

    public static QQLogin getInstance() {
        if (instance == null) {
            instance = new QQLogin();
        }
        return instance;
    }

    public void login(Activity activity, LoginCallback loginCallback) {
        callback = loginCallback;
        Tencent tencent = Tencent.createInstance(APP_ID, activity.getApplicationContext(), activity.getPackageName() + ".fileprovider");
        tencent.login(activity, "all", uiListener);
    }

    public IUiListener getUiListener() {
        return uiListener;
    }

    /** The QQ profile (nickname, figureurl_qq_1/2, gender, ret) as the JSON text QQ answers. */
    public String fetchUserInfo(String accessToken, String openId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("oauth_consumer_key", APP_ID);
        params.put("openid", openId);
        return HttpClientHelper.getInstance().httpGet("https://graph.qq.com/user/get_user_info", params, null);
    }
}
