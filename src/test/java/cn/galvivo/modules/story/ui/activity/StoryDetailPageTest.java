/*
 * Opens the story VideoDetailActivity directly with an id extra of 5003 against the shared
 * BackendStandIn and waits for the work to load into its slide field. It checks that the header
 * shows the author's name and that the header's player starts playing with a duration of 15000.
 * The wait helper gives each step up to 500 rounds of 20 ms, idling the paused main looper each
 * round.
 */
package cn.galvivo.modules.story.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import cn.galvivo.application.ActManager;
import cn.galvivo.consts.Settings;
import cn.galvivo.handler.ApiHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The story work page (story VideoDetailActivity; no file starts it, its showActivity opens
 * VideoDetailActivityNew) loads the work into its header, with the author's name, and plays it on the header's player.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoryDetailPageTest {

    @Before
    public void start() throws Exception {
        ActManager.setFromStart(true);
        // There is no sign-in here; the page loads the work with only the server addresses set.
        BackendStandIn server = BackendStandIn.shared();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        Settings.getInstance().applyDomains(server.baseUrl(), "", "", "");
    }

    @After
    public void stop() {
        ApiHandler.clearLogin();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theWorkShowsInTheHeaderAndPlays() throws Exception {
        // The intent is built by hand because this page is opened directly, not through a
        // showActivity call.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("id", 5003);
        VideoDetailActivity page = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        await(() -> page.slide != null);
        assertEquals("Lan", page.headerView.titleText.getText().toString());
        // isPlaying is passed as a method reference, so each round reads the player's current
        // state.
        await(page.headerView.playView::isPlaying);
        // The duration field is read once playback has begun.
        assertEquals(15000, page.headerView.playView.duration);
    }
}
