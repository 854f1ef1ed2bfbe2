/*
 * Starts LandingMusicActivity by its class name against the shared BackendStandIn server and
 * checks its music list. The first test expects two rows and reads the first row's name and usage
 * count. It then taps the second work's cover in that row's nested list and expects the video page
 * to start. Next it taps the use button and waits for the music file to appear under
 * AppConfig.externalDir and for the album picker to start with that music first in
 * MediaSingleInstance's list. The second test starts a download on the first row, rebinds that
 * same holder to position 1, and expects the use button visible and no progress bar. Each test
 * stores its controller so that @After can tear the activity down.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.config.AppConfig;
import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.ui.activity.NewPhotoAndVideoSelectActivity;
import cn.galvivo.modules.topic.adapter.LandingMusicAdapter;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The landing music guide, started as the sign-in screens start it (by its class name, when the
 * server's landing_page is 2): its rows are the stand-in's musics with the works made with them; a
 * work opens the video page, and 使用 fetches the music and opens the album maker's picker with it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LandingMusicActivityTest {

    private ActivityController<LandingMusicActivity> controller;

    @Before
    public void start() throws Exception {
        ActManager.setFromStart(true);
        BackendStandIn server = BackendStandIn.shared();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        // A new temporary directory for each test, with a trailing slash, so downloaded music
        // lands in an empty folder and the file check cannot see a file left by an earlier run.
        AppConfig.externalDir = Files.createTempDirectory("landing").toFile().getPath() + "/";
        // Grants both storage permissions up front so checks for them pass under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        // Runs pause, stop and destroy in lifecycle order on the activity the test built.
        if (controller != null) controller.pause().stop().destroy();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 passes of 20 ms, about 20 seconds, idling the paused main looper on each
        // pass.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aWorkOpensTheVideoPage_andUseTakesTheMusicToTheMaker() throws Exception {
        // The intent names the class as a string instead of a class literal, matching how the
        // guide is started by name.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "cn.galvivo.modules.main.ui.activity.LandingMusicActivity");
        controller = Robolectric.buildActivity(LandingMusicActivity.class, intent).setup().visible();
        LandingMusicActivity page = controller.get();
        RecyclerView list = page.findViewById(R.id.recycle_view);
        // getAdapter() may still be null when polling starts, so null is checked before the item
        // count.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // EXACTLY specs give the list a 1080 by 1920 frame, so after layout the holder for
        // position 0 exists and can be looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("春日小调", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The count label reflects how many works use this music, which is two in the server's
        // data.
        assertEquals("2个视频使用", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());

        RecyclerView works = row.findViewById(R.id.rv_video_list);
        // The nested works list is measured and laid out on its own at 1080x400, so its holder at
        // position 1 gets bound.
        works.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        works.layout(0, 0, 1080, 400);
        works.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_video_cover).performClick();
        // Read straight after the click, without idling.
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoPlayWithCommentActivity2.class.getName(), video.getComponent().getClassName());

        row.findViewById(R.id.tv_use).performClick();
        // With externalDir ending in '/', the path becomes the temp dir followed by
        // //music/8001.wav, which the file system resolves the same as a single slash.
        await(() -> new File(AppConfig.externalDir + "/music/8001.wav").exists());
        // peek leaves the intent in place, so the next line can still consume it with
        // getNextStartedActivity.
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(NewPhotoAndVideoSelectActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The picker receives the music through the MediaSingleInstance singleton, and the id of
        // that list's first entry must match.
        assertEquals("8001", MediaSingleInstance.INSTANCE.musicBeanList.get(0).musicId);
        // The landing page finishes itself after it hands off to the picker.
        assertTrue(page.isFinishing());
    }

    @Test
    public void aRowDownloadingItsMusicLeavesNoProgressOnTheRowItsHolderShowsNext() throws Exception {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "cn.galvivo.modules.main.ui.activity.LandingMusicActivity");
        controller = Robolectric.buildActivity(LandingMusicActivity.class, intent).setup().visible();
        RecyclerView list = controller.get().findViewById(R.id.recycle_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        // Starts a download on position 0 through this holder.
        holder.itemView.findViewById(R.id.tv_use).performClick();

        ((LandingMusicAdapter) list.getAdapter()).onBindViewHolder((LandingMusicAdapter.MusicViewHolder) holder, 1, true);
        // The reused holder must show position 1's use button and must not show position 0's
        // progress.
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.tv_use).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.progress_bar).getVisibility());
        // Waits for the picker start that the position-0 download triggers, so the download
        // finishes before @After destroys the activity.
        await(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
    }
}
