/*
 * Keeps one WeiboLogin per process and the SsoHandler from the latest login call, which
 * onActivityResult feeds the login screen's results into. A granted token is resolved by an HTTP
 * GET on a new thread, and the profile's callback then runs on the main thread through
 * MyApplication's main handler.
 */
package cn.galvivo.server.handler.film;

import android.app.Activity;
import android.content.Intent;

import cn.galvivo.application.MyApplication;
import cn.galvivo.ui.activity.LoginCallback;
import cn.galvivo.util.HttpClientHelper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sign-in with Weibo through the Weibo SDK: login() starts the authorization, the login screen hands
 * its activity results back through onActivityResult, and a granted token is turned into the Weibo
 * profile (uid, screen name, large avatar, gender) for the callback's onWeiboLogin.
 */
public class WeiboLogin {
    private static WeiboLogin instance;
    /**
     * Replaced on each login, so only the most recent authorization receives forwarded activity
     * results.
     */
    private SsoHandler ssoHandler;

    public static synchronized WeiboLogin getInstance() {
        if (instance == null) {
            instance = new WeiboLogin();
        }
        return instance;
    }

    /** False when the authorization could not be started; then no callback follows. */
    public boolean login(Activity activity, final LoginCallback callback) {
        try {
            // If the constructor throws, the assignment never happens and ssoHandler keeps the
            // previous login's handler.
            ssoHandler = new SsoHandler(activity);
        } catch (RuntimeException e) {
            return false;
        }
        ssoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(final Oauth2AccessToken token) {
                // The profile request is network I/O, so it runs on a new thread; the answer is
                // then posted back to the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        final JSONObject profile = fetchProfile(token.getToken(), token.getUid());
                        MyApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Null covers both an empty HTTP answer and text that is not JSON.
                                if (profile == null) {
                                    callback.onLoginFail("get weibo user fail");
                                    return;
                                }
                                String gender = profile.optString("gender");
                                // Weibo's one-letter gender becomes "male" or "female"; any other
                                // value, including a missing key (optString gives ""), becomes "".
                                // Example: "n" gives "".
                                gender = "m".equals(gender) ? "male" : "f".equals(gender) ? "female" : "";
                                // The uid comes from the token, not the profile; a missing
                                // screen_name or avatar_large arrives as an empty string.
                                callback.onWeiboLogin(token.getUid(), profile.optString("screen_name"),
                                        profile.optString("avatar_large"), gender);
                            }
                        });
                    }
                }.start();
            }

            @Override
            public void cancel() {
                callback.onLoginCancel(null);
            }

            @Override
            public void onFailure(WbConnectErrorMessage message) {
                callback.onLoginFail(message == null ? null : message.getErrorMessage());
            }
        });
        return true;
    }

    /**
     * The SDK finishes authorization only when the login screen forwards its results here; before
     * any login call it does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private static JSONObject fetchProfile(String accessToken, String uid) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("uid", uid);
        String text = HttpClientHelper.getInstance().httpGet("https://api.weibo.com/2/users/show.json", params, null);
        try {
            return text == null ? null : new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }
}
