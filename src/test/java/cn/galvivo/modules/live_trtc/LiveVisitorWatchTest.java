/*
 * Checks the signed-out path into a live room: with login and visitor state cleared, the live
 * route for room 9101 is followed. The test expects a LiveTrtcActivity intent, a visitor stored in
 * AppConstants, the IM SDK's login user equal to that visitor's id, and the host name Mei on the
 * built room screen. awaitStarted and the final loop poll the paused main looper while background
 * work completes.
 */
package cn.galvivo.modules.live_trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.galvivo.application.ActManager;
import cn.galvivo.application.MyApplication;
import app.state.AppConstants;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache;
import cn.galvivo.modules.live_trtc.ui.activity.LiveTrtcActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A signed-out user follows a room's "live" route (the live hall's row): the server issues a
 * visitor, the app signs in to IM as that visitor and the room opens on its host.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LiveVisitorWatchTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ActManager.INS.getActs().clear();
        ApiHandler.clearLogin();
        // Cleared so the visitor checked below can only have been set during this test.
        AppConstants.visitorUser = null;
        LiveUserInfoCache.liveParam = null;  // no room left open by an earlier run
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
     * Polls up to 400 times, 25 ms of sleep plus 300 ms of looper time each pass, and returns null
     * if nothing was started.
     */
    private static Intent awaitStarted(Activity from) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Intent started = shadowOf(from).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        return null;
    }

    /**
     * Depth-first collection of text from TextViews whose own visibility is VISIBLE.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void aSignedOutUserWatchesAsAVisitor() throws Exception {
        MyApplication.sInstance.initAfterAgreePolicy();  // as after 同意 on the app's first start
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UnifyJumpHandler.INS.jump(from, new JSONObject("{page:live,data:{id:9101}}"), false);
        Intent room = awaitStarted(from);
        // On failure the message is the latest toast's text, or "null" when no toast was shown.
        assertNotNull(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), room);
        assertEquals(LiveTrtcActivity.class.getName(), room.getComponent().getClassName());

        assertNotNull(AppConstants.visitorUser);
        String visitor = AppConstants.visitorUser.id;
        // Ties the IM sign-in to the visitor id rather than to any other account.
        assertEquals(visitor, V2TIMManager.getInstance().getLoginUser());  // signed in to IM as the visitor

        LiveTrtcActivity screen = Robolectric.buildActivity(LiveTrtcActivity.class, room).setup().get();
        List<String> shown = new ArrayList<>();
        // Re-collects the visible text on each of up to 200 passes until the list holds "Mei";
        // contains on the list needs a whole-string match, not a substring.
        for (int i = 0; i < 200 && !shown.contains("Mei"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shown.clear();
            texts(screen.getWindow().getDecorView(), shown);
        }
        // The collected texts become the failure message.
        assertTrue(shown.toString(), shown.contains("Mei"));
    }
}
