/*
 * Runs a host muting and then unmuting a viewer under Robolectric, against a BackendStandIn
 * started fresh for each test. Setup clears app-wide login and activity state and points every
 * client at that server. The test signs the host in through the app's own login, publishes, and
 * opens LiveTrtcActivity from the intent that publishing starts. The viewer's join and chat go
 * over raw HTTP with its own token. The menus are then driven only through dialogs found by their
 * visible text, with idle and waitFor advancing the paused main looper between steps; server-side
 * effects are read from server.requests().
 */
package cn.galvivo.modules.live_trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.application.MyApplication;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.live_trtc.presenter.LiveOptionHandler;
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache;
import cn.galvivo.modules.live_trtc.ui.activity.LiveTrtcActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * Mei hosts her live; Lan chats in it. Mei taps Lan's name, 管理, 禁言 and confirms: the mute goes to
 * the server; the same menu then offers 取消禁言, which lifts it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LiveMuteTest {

    /**
     * Started in startServer and stopped in stopServer, so each test begins with an empty request
     * log.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        // These statics live for the whole JVM, so the activity list, the login and the cached
        // live parameter are reset here to keep one test's state out of the next.
        ActManager.setFromStart(true);
        ActManager.INS.getActs().clear();
        ApiHandler.clearLogin();
        LiveUserInfoCache.liveParam = null;
        server = BackendStandIn.start();
        // All four server slots get the same base URL, and only after that are the Retrofit and
        // ApiClient clients rebuilt.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
        // Robolectric reports dangerous permissions as not granted unless the shadow application
        // grants them, so camera, audio and storage are granted before any activity starts.
        shadowOf(MyApplication.sInstance).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Logs in over raw HTTP without touching the app's login state: it asks for a code, verifies
     * it with the code the server recorded for that phone, trades the verify token for a login,
     * and returns the "atk" string that call sends as the token header.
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
     * Runs the same first two steps through ServerHandler but finishes with
     * ServerApi.loginByPhoneCode, so this account becomes the app's signed-in user; a null result
     * fails the test.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Makes one blocking request. The token header is sent only when token is non-null, and a body
     * only when body is non-null, as UTF-8 JSON. On an error status getInputStream throws, so a
     * failed request fails the test instead of returning error JSON.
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
     * The 25 ms real sleep lets network threads make progress; idleFor then moves the paused
     * looper clock 100 ms and runs every task that comes due.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Up to 300 rounds, so about 7.5 s of real time and 30 s of looper time. The condition is
     * checked again after the loop so that a state reached in the last round still counts; returns
     * false rather than throwing.
     */
    private static boolean waitFor(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (done.get()) return true;
            idle();
        }
        return done.get();
    }

    private static View find(View view, String text) {
        // isShown rules out views that are hidden or sit under a hidden parent, so a menu entry
        // that is still in the tree but not visible does not match.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The latest shown dialog that shows the text. */
    private static View inDialog(String text) {
        // Dismissed dialogs can remain in this list, so it is walked newest first and anything no
        // longer showing is skipped.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!shown.get(i).isShowing()) continue;
            View found = find(shown.get(i).getWindow().getDecorView(), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The matched view is often a label inside a clickable row, so the loop climbs parents to the
     * first clickable view; if none exists, the assert fails.
     */
    private static void tap(View view) {
        View v = view;
        while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertNotNull(v);
        v.performClick();
    }

    @Test
    public void theHostMutesAViewer() throws Exception {
        MyApplication.sInstance.initAfterAgreePolicy();
        signIn("13800000002");  // Mei, whose live 9101 runs
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The started intent may be recorded on this activity or on the application, so each of up
        // to 400 rounds checks both and keeps only an intent for LiveTrtcActivity.
        new LiveOptionHandler(from).publish(false);
        Intent room = null;
        for (int i = 0; i < 400 && room == null; i++) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next == null) next = shadowOf(MyApplication.sInstance).getNextStartedActivity();
            if (next != null && next.getComponent() != null && LiveTrtcActivity.class.getName().equals(next.getComponent().getClassName())) room = next;
            idle();
        }
        assertNotNull(room);
        // Built from the captured intent so the room receives the extras that publish put on it.
        org.robolectric.android.controller.ActivityController<LiveTrtcActivity> hosting = Robolectric.buildActivity(LiveTrtcActivity.class, room).setup();
        LiveTrtcActivity screen = hosting.get();
        // Log entries have the form "METHOD path"; the room having fetched room_info marks it as
        // live before the viewer joins.
        assertTrue(waitFor(() -> server.requests().contains("GET /live/9101/room_info")));

        String lan = session("13800000001");
        call("GET", "/v1/live/join_live_room/9101", null, lan);
        // state 200 in the JSON reply means the chat line was accepted.
        assertEquals(200, call("POST", "/live/9101/send_text", new JSONObject().put("content", "主播好"), lan).optInt("state"));

        // Lan's name in the barrage opens Lan's card; the host's 管理 menu
        screen.showDialogUserInfo("1001");
        assertTrue(waitFor(() -> inDialog("管理") != null && inDialog("ID 1001") != null));  // the card has Lan
        tap(inDialog("管理"));
        assertTrue(waitFor(() -> inDialog("禁言") != null));
        tap(inDialog("禁言"));
        assertTrue(waitFor(() -> inDialog("确定禁言Ta?禁言后不能发弹幕和申请上麦！") != null));
        // The confirm button is found by id on the newest dialog rather than by its text.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // Success is read from a custom toast whose tv_toast view holds 禁言成功.
        assertTrue(waitFor(() -> org.robolectric.shadows.ShadowToast.showedCustomToast("禁言成功", R.id.tv_toast)));

        // 取消禁言 from the same menu (the card keeps the mute the server took)
        idle();
        tap(inDialog("管理"));
        assertTrue(waitFor(() -> inDialog("取消禁言") != null));
        tap(inDialog("取消禁言"));
        // Mute and unmute both send GET /live/live_mute/edit, so the flow is complete only when
        // that entry is logged twice; contains would already pass after the mute.
        assertTrue(waitFor(() -> server.requests().stream().filter("GET /live/live_mute/edit"::equals).count() == 2));
        hosting.pause().stop().destroy();  // the room goes away, and its heartbeat with it
    }
}
