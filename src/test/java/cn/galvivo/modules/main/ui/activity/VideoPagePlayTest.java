/*
 * Checks that a work reached through UnifyJumpHandler.jumpToVideo plays on the page's player from
 * start to end. The BackendStandIn server is shared rather than started per test. Each test points
 * the app's server addresses, Retrofit client and API domain setting at it, and clears the login
 * afterwards. In PAUSED looper mode, idleFor moves the main looper's clock forward, so the whole
 * play runs in virtual time.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.galvivo.application.ActManager;
import cn.galvivo.consts.Settings;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.main.ui.views.ColorvPlayView;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A work opened as a feed's video route opens it (VideoPlayWithCommentActivity_B) plays on the page's
 * player: the stand-in's video file gives the work's length, the play starts with the cover taken
 * away, and at its end the player stops there with the finish cover shown.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoPagePlayTest {

    @Before
    public void start() throws Exception {
        ActManager.setFromStart(true);
        BackendStandIn server = BackendStandIn.shared();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        // Only the first domain is set; the other three are left empty.
        Settings.getInstance().applyDomains(server.baseUrl(), "", "", "");
    }

    @After
    public void stop() {
        ApiHandler.clearLogin();
    }

    /**
     * Up to 500 rounds of a 20 ms sleep plus a drain of the main looper's due tasks, for about 10
     * s.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theWorkPlaysToItsEndOnThePagesPlayer() throws Exception {
        UnifyJumpHandler.INS.jumpToVideo(RuntimeEnvironment.getApplication(), "old_friend", 5001, null);
        // The jump starts the page through the application, so its intent is read from the
        // application's shadow and the page is built from that.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VideoPlayWithCommentActivity_B page = Robolectric.buildActivity(VideoPlayWithCommentActivity_B.class, intent).setup().get();
        await(() -> page.slide != null);
        ColorvPlayView player = page.playerView.playView;
        await(player::isPlaying);
        assertEquals(32000, player.duration);  // the seed's 32 seconds, from the file's header
        assertEquals(View.GONE, player.coverView.getVisibility());
        assertEquals(View.GONE, player.finishCover.getVisibility());

        // 33 s of looper time runs in no real time and passes the 32 000 ms end by one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(33));
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, player.finishCover.getVisibility());
        // The position is left at exactly the duration, not reset to 0.
        assertEquals(32000, player.currentPosition);
    }
}
