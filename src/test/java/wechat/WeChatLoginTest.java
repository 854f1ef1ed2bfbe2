/*
 * Feeds hand-built SendAuth responses to WeChatLogin.handleAuthResponse and collects what reaches
 * the login callback. It checks that a cancel, a denial, a missing code and an expired code each
 * end as exactly one onFail message, never a completed sign-in. The expired-code test replaces the
 * shared HttpClientHelper and restores it afterwards.
 */
package wechat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import callback.LoginCallback;

import android.os.Looper;

import cn.galvivo.util.HttpClientHelper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    /**
     * Installs a new callback on the singleton that records each onFail message and records
     * "token" if a WeChat login completes, so an unexpected success shows up in the list.
     */
    private static List<String> failures(int errCode, String code) {
        final List<String> fails = new ArrayList<>();
        WeChatLogin.getInstance().loginCallback = new LoginCallback() {
            public void onFail(String msg) { fails.add(msg); }
            public void onCancel(String msg) { }
            public void afterQQLogin(String a, String b, String c) { }
            public void afterWeiXinLogin(String a, String b, String c) { fails.add("token"); }
            public void afterWeiBoLogin(String a, String b, String c, String d, String e) { }
        };
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        WeChatLogin.getInstance().handleAuthResponse(null, resp);
        return fails;
    }

    @Test
    public void wechatAnswersReachTheLoginScreenAsFailuresWithTheirReason() {
        // Cancel and denial each produce one failure message, and neither asks for a token.
        assertEquals("[已取消登录]", failures(BaseResp.ErrCode.ERR_USER_CANCEL, null).toString());
        assertEquals("[授权被拒绝]", failures(BaseResp.ErrCode.ERR_AUTH_DENIED, null).toString());
        // An accepted sign-in without a code asks for no token.
        assertEquals("[get code fail]", failures(BaseResp.ErrCode.ERR_OK, "").toString());
    }

    @Test
    public void anExpiredCodeIsAFailureNotASignIn() throws Exception {
        // WeChat answers a used or expired code with an error object instead of a token.
        HttpClientHelper.instance = new HttpClientHelper() {
            @Override
            public String httpGet(String url, Map<String, String> params, Map<String, String> headers) {
                return "{\"errcode\":40163,\"errmsg\":\"code been used\"}";
            }
        };
        try {
            List<String> outcome = failures(BaseResp.ErrCode.ERR_OK, "used-code");
            // The expired-code result arrives later, so this polls up to 200 times, 25 ms apart,
            // idling the main looper until something is recorded.
            for (int i = 0; i < 200 && outcome.isEmpty(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Exactly one entry, the token failure, and no "token" entry, so the error object was
            // not taken for a sign-in.
            assertEquals("[get token fail]", outcome.toString());
        } finally {
            HttpClientHelper.instance = null;
        }
    }
}
