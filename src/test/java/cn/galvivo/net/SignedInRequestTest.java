package cn.galvivo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.util2.UserSession;
import cn.galvivo.handler.ApiHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.BackendStandIn;

/** A signed-in user's ServerHandler requests carry the user's token; signing out clears both sides. */
@RunWith(RobolectricTestRunner.class)
public class SignedInRequestTest {

    @Test
    public void signedInRequestIsAnsweredAndSignOutClearsCachedUser() throws Exception {
        BackendStandIn server = BackendStandIn.start();
        try {
            String base = server.baseUrl();
            ServerConfig.INSTANCE.updateServers(base, base, base, base);
            RetrofitProvider.instance.initClient();
            String phone = "13800001111";
            ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
            JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                    new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
            assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));

            JSONObject messages = ServerHandler.getJsonWithParams(base + "/user/messages", null);
            assertEquals(200, messages.getInt("state"));
            assertTrue(ServerHandler.isLoggedIn() && ApiHandler.isLogin());

            ApiHandler.clearLogin();
            assertNull(ServerHandler.getCurrentUser());
            assertNull(UserSession.INSTANCE.getUser());
        } finally {
            server.stop();
        }
    }
}
