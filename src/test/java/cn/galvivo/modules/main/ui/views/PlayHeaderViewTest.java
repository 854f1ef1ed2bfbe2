package cn.galvivo.modules.main.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.consts.Settings;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.ormlite.model.Video;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The older video page header (PlayHeaderView; no file uses it) shows a work's name and plays it on its player,
 * telling its listener when the play starts.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PlayHeaderViewTest {

    @Before
    public void start() throws Exception {
        BackendStandIn server = BackendStandIn.shared();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        Settings.getInstance().applyDomains(server.baseUrl(), "", "", "");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theWorkShowsAndPlays() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Video work = ApiHandler.getVideo(5003, false, false, true, 0, 0);
        PlayHeaderView header = new PlayHeaderView(activity);
        final boolean[] started = {false};
        header.setListener(new PlayHeaderView.PlayHeaderListener() {
            public void onPlayStart() { started[0] = true; }
            public void onPlayEnd() { }
            public void onHiddenChanged(boolean hidden) { }
            public void onFollowClick() { }
            public void onContentChanged() { }
        });
        activity.setContentView(header);
        header.setSlide(work);
        await(() -> started[0]);
        assertEquals("Morning exercise", ((TextView) header.findViewById(R.id.video_name)).getText().toString());
        assertTrue(header.playView.isPlaying());
    }
}
