/*
 * Opens the year summary's video screen through its own showActivity launcher, from a bare
 * activity, with storage read and write permissions granted. On a device with no videos, the test
 * checks the blank view, the refused upload, and the event posted on back. The test object
 * subscribes to EventBus only around the back press, so only the event sent by going back is
 * counted.
 */
package cn.galvivo.modules.year_summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.data.DataBundle;
import cn.galvivo.R;
import cn.galvivo.application.ActManager;

/**
 * The year summary's video screen: with no videos on the device it says so, an upload of fewer
 * videos than its minimum is refused, and going back tells the listeners nothing was picked.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectVideosAndUploadActivityTest {

    /**
     * Collects every DataBundle posted while this test object is registered.
     */
    private final List<DataBundle> told = new ArrayList<>();

    @Subscribe
    public void onBundle(DataBundle bundle) {
        told.add(bundle);
    }

    /**
     * Polls at most 200 times at 25 ms, about 5 s, and idles the main looper after each sleep. It
     * fails if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void noVideosRefusesTheUploadAndBackPicksNothing() throws Exception {
        ActManager.setFromStart(true);
        // Storage permissions are granted before the screen starts, so it lists media instead of
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SelectVideosAndUploadActivity.showActivity(from, "render", 1, 6, 3, 30, "year_summary", "qcloud");
        Intent started = shadowOf(from).getNextStartedActivity();
        SelectVideosAndUploadActivity page = Robolectric.buildActivity(SelectVideosAndUploadActivity.class, started).setup().get();
        View blank = page.findViewById(R.id.blank_view);
        // The blank view appears once the media scan finds no videos. It may appear after setup,
        // so the test waits for it.
        await(() -> blank.getVisibility() == View.VISIBLE);

        page.findViewById(R.id.upload_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no videos, the upload button is refused with the same minimum message the photo
        // picker uses.
        assertEquals("最小不能少于1张", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());

        // Registration wraps only the back press, and the finally block unregisters even if the
        // back press throws.
        EventBus.getDefault().register(this);
        try {
            page.onBackPressed();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Going back posts exactly one bundle named for multi-video upload, with null items, and
        // then finishes the screen.
        assertEquals(1, told.size());
        assertEquals("multi_video_upload", told.get(0).name);
        assertNull(told.get(0).items);
        assertTrue(page.isFinishing());
    }
}
