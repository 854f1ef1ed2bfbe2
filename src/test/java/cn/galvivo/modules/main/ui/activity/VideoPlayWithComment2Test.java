package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import cn.galvivo.consts.Settings;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A work opened on the newer video page the way the topic ranking's rows and the topic lists' players
 * open it (VideoPlayWithCommentActivity2.ActivityLauncher) comes up with the work the stand-in holds.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoPlayWithComment2Test {

    @Before
    public void start() throws Exception {
        BackendStandIn server = BackendStandIn.shared();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        Settings.getInstance().applyDomains(server.baseUrl(), "", "", "");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aWorkOpenedAsTheRankingRowsOpenItShowsOnTheVideoPage() throws Exception {
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new VideoPlayWithCommentActivity2.ActivityLauncher(from, "quan", 5001).setNeedPlayContinue(false).show2();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(VideoPlayWithCommentActivity2.class.getName(), intent.getComponent().getClassName());
        VideoPlayWithCommentActivity2 page = Robolectric.buildActivity(VideoPlayWithCommentActivity2.class, intent).setup().get();
        await(() -> page.slide != null);
        assertEquals(5001, (int) page.slide.getIdInServer());
    }
}
