package cn.galvivo.server.handler.film;

import android.app.Activity;

import cn.galvivo.ui.activity.LoginCallback;
import cn.galvivo.util.HttpClientHelper;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in with Weixin through the WeChat Open SDK (as wechat.WeChatLogin asks for the code): login()
 * sends the authorization request to the Weixin app; the token comes back to the kept callback's
 * onWeixinLogin, and getUserInfo reads the Weixin profile. Without the Weixin app the request can't
 * be sent and the callback hears that the sign-in failed.
 */
public class WeixinLogin {
    public static final String APP_ID = "YOUR_WX_APP_ID";
    private static WeixinLogin instance;
    private LoginCallback callback;

    public static synchronized WeixinLogin getInstance() {
        if (instance == null) {
            instance = new WeixinLogin();
        }
        return instance;
    }

    public void login(Activity activity, LoginCallback loginCallback) {
        callback = loginCallback;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
        api.registerApp(APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.transaction = "transaction_login";
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            loginCallback.onLoginFail("weixin not available");
        }
    }

    /** The Weixin profile (nickname, headimgurl, sex) as the JSON text Weixin answers; null on failure. */
    public String getUserInfo(String accessToken, String openId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("openid", openId);
        return HttpClientHelper.getInstance().httpGet("https://api.weixin.qq.com/sns/userinfo", params, null);
    }
}
