/*
 * Drives a song-room work page end to end under Robolectric's paused main looper. Setup marks the
 * app as started and points every server address and domain at one shared local backend. The test
 * launches the page through its own ShowRequest intent. The await helper alternates real sleeps
 * with main-looper idling until a condition holds. Playback is then advanced by virtual clock time
 * alone, so the finish cover and the replay are checked without waiting out the work's length in
 * real time.
 */
package cn.galvivo.modules.song_room.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.galvivo.application.ActManager;
import cn.galvivo.consts.Settings;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.main.ui.views.ColorvPlayView;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A KTV work (the stand-in's work 5001, sung as 送别) opened as a user page's KTV row opens it shows on SongEnjoyActivity (its
 * title and the song sung), plays on the header's player to its end, where the finish share cover shows, and 重播
 * plays it again from its start.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SongEnjoyPageTest {

    @Before
    public void start() throws Exception {
        // Set before any activity is built, as the other setups in this document also do.
        ActManager.setFromStart(true);
        BackendStandIn server = BackendStandIn.shared();
        // All four server slots and, below, the domain settings take the same base URL, so every
        // request from the page reaches the one backend; the Retrofit client is rebuilt after the
        // update so it picks these up.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        Settings.getInstance().applyDomains(server.baseUrl(), "", "", "");
    }

    @After
    public void stop() {
        // Clears the login state after each test so a session does not carry into the next.
        ApiHandler.clearLogin();
    }

    /**
     * Polls up to 500 times, sleeping 20 ms and then running every queued main-looper task, so
     * background work gets at least 10 s of real time to post its results; the final assert fails
     * the test if the condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aKtvWorkPlaysToItsEndAndReplays() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Going through ShowRequest means the page gets the extras the app itself sets; the
        // resulting intent is then taken from the caller's shadow.
        new SongEnjoyActivity.ShowRequest(from, "user_detail", 5001).launch();  // as a user page's KTV row opens it
        Intent intent = shadowOf(from).getNextStartedActivity();
        SongEnjoyActivity page = Robolectric.buildActivity(SongEnjoyActivity.class, intent).setup().get();
        // The header is read only once the page's slide field has been set.
        await(() -> page.slide != null);
        assertEquals("Spring at the lake", page.headerView.titleView.getText().toString());
        assertEquals("送别", page.headerView.playingName.getText().toString());
        ColorvPlayView player = page.headerView.playView;
        await(player::isPlaying);
        // The 33 s idle below is chosen to pass this duration of 32000, read as milliseconds.
        assertEquals(32000, player.duration);

        // Advancing the paused looper's clock by 33 s runs the player's timed work past the end
        // without real waiting, which is what brings up the finish share view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(33));
        assertEquals(View.VISIBLE, page.headerView.finishShareView.getVisibility());
        // Replay has to restart playback and also hide both the header's finish share view and the
        // player's own finish cover.
        page.headerView.onReplyClick();
        await(player::isPlaying);
        assertEquals(View.GONE, page.headerView.finishShareView.getVisibility());
        assertEquals(View.GONE, player.finishCover.getVisibility());
    }
}
