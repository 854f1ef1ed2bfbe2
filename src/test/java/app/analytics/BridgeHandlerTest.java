package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

import app.config.ApiUrls;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/** The web page bridge's handlers answering a page's calls, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BridgeHandlerTest {

    private BackendStandIn server;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = BackendStandIn.shared();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        ApiUrls.updateDomains(server.baseUrl(), server.baseUrl());
    }

    @After
    public void stop() {
        ApiHandler.clearLogin();
    }

    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    private JSONObject await() throws Exception {
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answers.size());
        return new JSONObject(answers.get(0));
    }

    @Test
    public void aPageRequestReachesTheServerAndItsAnswerComesBack() throws Exception {
        signIn("13800000001");  // Lan
        int lan = ApiHandler.getUserId();
        signIn("13800000002");  // Mei's page sends Lan a message through the bridge
        String content = "bridge " + System.nanoTime();
        JSONObject call = new JSONObject().put("path", "/user/messages/send").put("method", "POST")
                .put("headers", new JSONObject().put("Content-Type", "application/json"))
                .put("params", new JSONObject().put("to", lan).put("content", content));

        new SendRequestHandler().handler(call.toString(), answers::add);

        JSONObject answer = await();
        assertEquals(200, answer.getInt("state"));
        assertEquals(content, answer.getJSONObject("data").getString("content"));
        assertEquals((int) ApiHandler.getUserId(), answer.getJSONObject("data").getInt("from"));
    }

    @Test
    public void deviceInfoTellsThePageWhoIsSignedIn() throws Exception {
        signIn("13800000002");

        new DeviceInfoHandler().handler("", answers::add);

        JSONObject answer = await();
        assertEquals((int) ApiHandler.getUserId(), answer.getInt("id"));
        assertEquals(ApiHandler.getCurrentUser().getName(), answer.getString("name"));
    }
}
