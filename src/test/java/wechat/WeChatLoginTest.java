package wechat;

import static org.junit.Assert.assertEquals;

import callback.LoginCallback;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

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
        assertEquals("[已取消登录]", failures(BaseResp.ErrCode.ERR_USER_CANCEL, null).toString());
        assertEquals("[授权被拒绝]", failures(BaseResp.ErrCode.ERR_AUTH_DENIED, null).toString());
        // An accepted sign-in without a code asks for no token.
        assertEquals("[get code fail]", failures(BaseResp.ErrCode.ERR_OK, "").toString());
    }
}
