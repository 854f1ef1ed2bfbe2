/*
 * Covers reporting from a live room against a server started fresh for each test. One test signs
 * Lan in, opens room 9101 through the live route, opens the card of user 1002, taps 举报, submits
 * from the report screen and reads the report the server kept through OpsEndpoints. The other
 * builds the report screen straight from its parameter JSON with the server stopped and checks
 * that tapping send leaves the error view up. waitFor polls the paused main looper and inDialog
 * searches the showing dialogs at each step.
 */
package cn.galvivo.modules.live_trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.application.MyApplication;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache;
import cn.galvivo.modules.live_trtc.ui.activity.LiveReportActivity;
import cn.galvivo.modules.live_trtc.ui.activity.LiveTrtcActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;
import server.OpsEndpoints;

/**
 * A user reported: in Mei's live room Lan opens the host's card, 举报 opens the report screen on the
 * room and Mei, and the report the server keeps names Mei.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LiveUserReportTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        // Resets the started flag, activity stack, login and cached room parameter, then points
        // every client at this test's server.
        ActManager.setFromStart(true);
        ActManager.INS.getActs().clear();
        ApiHandler.clearLogin();
        LiveUserInfoCache.liveParam = null;
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
    }

    @After
    public void stopServer() {
        // Cleared on the way out as well as in setup.
        LiveUserInfoCache.liveParam = null;
        server.stop();
    }

    /**
     * Polls up to 400 times, each pass sleeping 25 ms and running 300 ms of looper time; unlike
     * the room test's helper it returns false after the last pass without a final check.
     */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (done.getAsBoolean()) return true;
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        return false;
    }

    /**
     * Exact-text, shown-only depth-first search; the loop condition ends at once for a view that
     * is not a ViewGroup.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Searches showing dialogs from newest to oldest and returns the first match, so the card's
     * buttons are found even while other dialogs are listed.
     */
    private static View inDialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View found = shown.get(i).isShowing() ? find(shown.get(i).getWindow().getDecorView(), text) : null;
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void reportingTheHostFromHerCard() throws Exception {
        MyApplication.sInstance.initAfterAgreePolicy();
        String phone = "13800000001";  // Lan, watching Mei's room 9101
        ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UnifyJumpHandler.INS.jump(from, new JSONObject("{page:live,data:{id:9101}}"), false);
        Intent[] room = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, since a lambda can only
        // capture effectively final locals.
        assertTrue(waitFor(() -> (room[0] = shadowOf(from).getNextStartedActivity()) != null));
        LiveTrtcActivity screen = Robolectric.buildActivity(LiveTrtcActivity.class, room[0]).setup().get();
        // Waits for room_info before opening the card, so the room has loaded.
        assertTrue(waitFor(() -> server.requests().contains("GET /live/9101/room_info")));

        // Opens the card for 1002 directly rather than by tapping an avatar; the card counts as
        // ready once both its ID line and the 举报 button are shown.
        screen.showDialogUserInfo("1002");
        assertTrue(waitFor(() -> inDialog("ID 1002") != null && inDialog("举报") != null));
        inDialog("举报").performClick();
        Intent[] opened = new Intent[1];
        // The report screen is started through the application context, so the app's shadow holds
        // the intent; a non-matching intent is consumed and polling goes on.
        assertTrue(waitFor(() -> (opened[0] = shadowOf(MyApplication.sInstance).getNextStartedActivity()) != null
                && LiveReportActivity.class.getName().equals(opened[0].getComponent().getClassName())));

        // Send is tapped only after the reason list has at least one row.
        LiveReportActivity report = Robolectric.buildActivity(LiveReportActivity.class, opened[0]).setup().get();
        assertTrue(waitFor(() -> {
            RecyclerView list = report.findViewById(R.id.recycler_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        }));
        report.findViewById(R.id.topBarRightBtn).performClick();
        // Reports are matched on ob_id 9101, the room; the kept record must then have kind live
        // and user_id 1002.
        assertTrue(waitFor(() -> OpsEndpoints.reports().stream().anyMatch(r -> "9101".equals(r.get("ob_id").getAsString()))));
        JsonObject kept = OpsEndpoints.reports().stream().filter(r -> "9101".equals(r.get("ob_id").getAsString())).findFirst().get();
        assertEquals("live", kept.get("kind").getAsString());
        assertEquals("1002", kept.get("user_id").getAsString());
    }

    @Test
    public void sendTappedWhileNoReasonsCameKeepsTheReportScreen() throws Exception {
        MyApplication.sInstance.initAfterAgreePolicy();
        // The screen's parameter is a JSON string under PARAM_KEY carrying kind, obId, userId and
        // isQn.
        String param = new JSONObject().put("kind", "live").put("obId", "9101").put("userId", "1002").put("isQn", true).toString();
        Intent opened = new Intent(MyApplication.sInstance, LiveReportActivity.class).putExtra(LiveReportActivity.PARAM_KEY, param);
        server.stop();  // the network is gone, so the reasons never come
        LiveReportActivity report = Robolectric.buildActivity(LiveReportActivity.class, opened).setup().get();
        // error_layout becoming visible shows the reasons request has failed.
        assertTrue(waitFor(() -> report.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE));

        report.findViewById(R.id.topBarRightBtn).performClick();
        // A single idle runs whatever the send tap posted; the error view must still be shown
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(report.findViewById(R.id.error_layout).isShown());
    }
}
