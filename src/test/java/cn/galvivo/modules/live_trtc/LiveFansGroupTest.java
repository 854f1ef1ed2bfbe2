/*
 * Tests joining a host's fans group from inside live room 9101, under Robolectric with a paused
 * main looper and a BackendStandIn server created before each test. openFansGroup runs the shared
 * path in a fixed order: app init, sign-in, a jump to the room, waiting for room_info with follow
 * state 0, a first tap on the fans button to follow, then a second tap that shows the fans group
 * dialog. LiveUserInfoCache holds the room info and the fans status that the waits read. One test
 * joins with enough diamonds and expects the member's dialog; the other, with none, expects a
 * dialog asking to recharge and no membership.
 */
package cn.galvivo.modules.live_trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.util.function.Supplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.application.MyApplication;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache;
import cn.galvivo.modules.live_trtc.ui.activity.LiveTrtcActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * In Mei's room, a viewer who follows her taps the fans button again: the fans group's dialog
 * offers to join for its diamonds; joined, the viewer gets the member's dialog. A viewer whose
 * diamonds do not cover it is asked to recharge and does not join.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LiveFansGroupTest {

    /**
     * Started fresh for each test; the first test also uses it to give an account diamonds before
     * signing in.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ActManager.INS.getActs().clear();
        ApiHandler.clearLogin();
        // liveParam is static and outlives a test, so it is cleared to keep one room's state out
        // of the next test.
        LiveUserInfoCache.liveParam = null;
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        // Reinitialised after updateServers so the clients are created with this test's server
        // address.
        RetrofitProvider.instance.initClient();
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Sleeps 25 ms of real time for network threads, then moves the paused looper's clock 100 ms
     * ahead, running every task due within that time.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Up to 300 rounds of idle, then one last check; unlike an asserting wait it returns the
     * result, and callers wrap it in assertTrue.
     */
    private static boolean waitFor(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (done.get()) return true;
            idle();
        }
        return done.get();
    }

    /**
     * Matches any visible TextView whose text contains the given text, so labels with counts or
     * prices around the wanted words still match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The latest dialog shown that holds the view id. */
    private static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        return null;
    }

    /** Signed in with the phone, enters Mei's room 9101, follows her and taps the fans button again. */
    private Dialog openFansGroup(String phone) throws Exception {
        // Runs the app's post-consent initialisation before sign-in and before the room opens.
        MyApplication.sInstance.initAfterAgreePolicy();
        signIn(phone);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // org.json accepts the unquoted keys, so this parses to a jump to page "live" with room id
        // 9101.
        UnifyJumpHandler.INS.jump(from, new JSONObject("{page:live,data:{id:9101}}"), false);
        Intent room = null;
        // The room start can arrive after asynchronous work, so the queue is polled for up to 400
        // idle rounds.
        for (int i = 0; i < 400 && room == null; i++) {
            room = shadowOf(from).getNextStartedActivity();
            idle();
        }
        assertNotNull(room);
        LiveTrtcActivity screen = Robolectric.buildActivity(LiveTrtcActivity.class, room).setup().get();
        View root = screen.getWindow().getDecorView();
        // Waits until room_info for 9101 was requested and the cache shows follow state 0; the
        // first tap on the fans button then follows instead of opening the group.
        assertTrue(waitFor(() -> server.requests().contains("GET /live/9101/room_info")
                && LiveUserInfoCache.roomInfo != null && Integer.valueOf(0).equals(LiveUserInfoCache.roomInfo.getFollow_state())));
        idle();
        root.findViewById(R.id.fans_image).performClick();  // follows Mei
        // The wait ends once the follow state changes from 0; the second tap below must come after
        // it, so it shows the fans group.
        assertTrue(waitFor(() -> !Integer.valueOf(0).equals(LiveUserInfoCache.roomInfo.getFollow_state())));
        idle();
        root.findViewById(R.id.fans_image).performClick();  // the fans group
        // The fans group offer is recognised by its tv_join button.
        assertTrue(waitFor(() -> dialogWith(R.id.tv_join) != null));
        return dialogWith(R.id.tv_join);
    }

    @Test
    public void joinTheHostsFansGroup() throws Exception {
        server.videoGiftEndpoints.paidOrder(1001, 20);  // Lan bought 20 diamonds
        Dialog offer = openFansGroup("13800000001");
        // The join price is read from the button text; 20 diamonds cover it.
        assertEquals("立即加入(10钻石)", ((TextView) offer.findViewById(R.id.tv_join)).getText().toString());
        assertTrue(shows(offer.getWindow().getDecorView(), "共0人"));
        offer.findViewById(R.id.tv_join).performClick();
        // joined: the fans view asks again and shows the member's dialog
        assertTrue(waitFor(() -> Integer.valueOf(1).equals(LiveUserInfoCache.roomInfo.getCommunity_fans_status())));
        assertTrue(waitFor(() -> dialogWith(R.id.tv_anchor_name) != null));
        assertEquals("Mei", ((TextView) dialogWith(R.id.tv_anchor_name).findViewById(R.id.tv_anchor_name)).getText().toString());
    }

    @Test
    public void tooFewDiamondsAskToRecharge() throws Exception {
        Dialog offer = openFansGroup("13900000141");  // a new user, no diamonds
        offer.findViewById(R.id.tv_join).performClick();
        // Waits for a newer showing dialog than the offer that contains the low-balance text.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "当前余额不足")));
        // The fans status must not become 1, since joining was refused.
        assertFalse(Integer.valueOf(1).equals(LiveUserInfoCache.roomInfo.getCommunity_fans_status()));
    }
}
