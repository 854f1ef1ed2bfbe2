/*
 * Checks the contribution ranking on the host's finish page against a per-test BackendStandIn. The
 * viewer is logged in over raw HTTP, has diamonds credited through videoGiftEndpoints, joins live
 * 9101 and sends two gifts. The host is then signed in through the app, and LiveFinishActivity is
 * opened with a host ParamModel. The test waits for the end_income_rank request and then searches
 * the visible views for the giver's name and the total.
 */
package cn.galvivo.modules.live_trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Supplier;

import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.live_trtc.presenter.LiveTrtcFinishPresenter;
import cn.galvivo.modules.live_trtc.ui.activity.LiveFinishActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import json.JsonUtil;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * Lan gives Mei's live two gifts (棒棒糖 10 and 小红花 1 diamonds); when Mei ends it, her finish page's
 * 本场贡献榜 ranks Lan with the 11 diamonds given.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LiveRankingTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // The activity list and login are static and survive between tests, so both are reset
        // before this test signs the host in.
        ActManager.INS.getActs().clear();
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Raw-HTTP login in three steps; returns the "atk" token used as the request header. The app's
     * own login is not changed.
     */
    private String session(String phone) throws Exception {
        call("POST", "/v1/user/phone_verify_code", new JSONObject().put("phone", phone), null);
        JSONObject verified = call("POST", "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)), null);
        JSONObject login = call("POST", "/v1/user/phone_login", new JSONObject().put("phone", phone)
                .put("token", verified.getJSONObject("data").getString("token")), null);
        return login.getJSONObject("data").getString("atk");
    }

    /**
     * Logs in through ServerHandler and ServerApi.loginByPhoneCode, so this account becomes the
     * app's user; a null login fails the test.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Sends a token header and a JSON body only when each is non-null. An error status throws from
     * getInputStream, failing the test.
     */
    private JSONObject call(String method, String path, JSONObject body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("token", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }

    /**
     * Up to 300 rounds of a 25 ms sleep plus 100 ms of looper time; returns the final check
     * instead of throwing.
     */
    private static boolean waitFor(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.get(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.get();
    }

    /**
     * Uses contains, not equals, and only shown views, so "11" matches any visible text that
     * includes it, such as a label with a unit after the number.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void theFinishPageRanksTheGivers() throws Exception {
        String lan = session("13800000001");
        // The two gifts sent next total 11 of these 20 diamonds.
        server.videoGiftEndpoints.paidOrder(1001, 20);  // Lan bought 20 diamonds
        call("GET", "/v1/live/join_live_room/9101", null, lan);
        // Each gift must reply with state 200, otherwise the ranking total would differ.
        assertEquals(200, call("GET", "/v2/live/gift/send/9101/lg2", null, lan).optInt("state"));
        assertEquals(200, call("GET", "/v2/live/gift/send/9101/lg1", null, lan).optInt("state"));

        // The host signs in after the viewer's raw calls, so the app's logged-in user is the host
        // when the finish page loads.
        signIn("13800000002");  // Mei, the host, ends her live on her finish page
        LiveTrtcFinishPresenter.ParamModel model = new LiveTrtcFinishPresenter.ParamModel();
        model.set_host(true);
        model.setHostName("Mei");
        model.setHostID("1002");
        model.setRoom_id(9101);
        Bundle param = new Bundle();
        // The model is stored as JSON under "PARAM_KEY" in a Bundle, and that Bundle is itself put
        // on the intent under the same key.
        param.putString("PARAM_KEY", JsonUtil.toJson(model));
        Intent finish = new Intent().putExtra("PARAM_KEY", param);
        // setClass fills in the intent's component, which Robolectric's buildActivity needs.
        LiveFinishActivity page = Robolectric.buildActivity(LiveFinishActivity.class,
                finish.setClass(org.robolectric.RuntimeEnvironment.getApplication(), LiveFinishActivity.class)).setup().get();
        View root = page.getWindow().getDecorView();
        // The page must first request the ranking for 9101 before its views are searched.
        assertTrue(waitFor(() -> server.requests().contains("GET /live/9101/end_income_rank")));
        assertTrue(waitFor(() -> shows(root, "Lan")));
        // Checked once, with no wait, right after the name has appeared.
        assertTrue(shows(root, "11"));
    }
}
