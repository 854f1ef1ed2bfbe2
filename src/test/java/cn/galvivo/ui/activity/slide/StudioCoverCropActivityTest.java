/*
 * Drives StudioCoverCropActivity under Robolectric through openCrop. openCrop writes an 800×600
 * PNG into the app cache and registers a dispatch listener under an act code. It then builds the
 * page with that code, an asked width of 480 and an asked height of 580. Each test uses its own
 * act code, so a listener registered for one test is never looked up by the other. The listeners
 * finish the page themselves, so isFinishing after a tap shows that the callback ran.
 */
package cn.galvivo.ui.activity.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;

/**
 * The cover crop as the live publish page and the KTV room settings start it: the image under a
 * frame of the asked shape, 确定 hands a bitmap of the asked size to the listener kept under the
 * page's act code, 取消 tells it the page was left.
 */
@RunWith(RobolectricTestRunner.class)
public class StudioCoverCropActivityTest {

    /**
     * Polls up to 400 times with a 25 ms sleep, about ten seconds in all. The main looper is idled
     * after each sleep so work posted to the main thread runs. The final assert turns a timeout
     * into a test failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static StudioCoverCropActivity openCrop(String actCode, ActivityDispatchManager.ActivityDispatchListener listener) throws Exception {
        ActManager.setFromStart(true);
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The source is 800×600, unlike the asked 480×580, so a result of the asked size
            // cannot come from handing the source back unchanged.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudioCoverCropActivity.class);
        intent.putExtra(BaseActivity.IntentActCodeKey, actCode);
        intent.putExtra("width", 480);
        intent.putExtra("height", 580);
        intent.putExtra("image_path", image.getAbsolutePath());
        // The key is the same code the intent carries under IntentActCodeKey; that code is how the
        // page and this listener are paired.
        ActivityDispatchManager.INS.setDispatchListener(actCode, listener);
        // setup() takes the page through create, start and resume, and visible() makes its window
        // visible before any tap.
        return Robolectric.buildActivity(StudioCoverCropActivity.class, intent).setup().visible().get();
    }

    @Test
    public void confirmingHandsACoverOfTheAskedSize() throws Exception {
        // A one-slot array lets the anonymous listener store a value that the test body reads
        // back.
        final Object[] handed = new Object[1];
        StudioCoverCropActivity page = openCrop("cover-1", new ActivityDispatchManager.ActivityDispatchListener() {
            @Override
            public void onResult(BaseActivity activityFrom, Object data) {
                handed[0] = data;
                activityFrom.finish();
            }
        });
        // The image is decoded off the main thread; confirming before it shows does nothing.
        await(() -> {
            // The tap sits inside the poll, so the early taps that do nothing are simply repeated
            // until one lands after the image shows.
            page.findViewById(R.id.btn_confirm).performClick();
            return handed[0] != null;
        });
        Bitmap cover = (Bitmap) handed[0];
        assertEquals(480, cover.getWidth());
        assertEquals(580, cover.getHeight());
        // The listener's own finish() call is what makes this true.
        assertTrue(page.isFinishing());
    }

    @Test
    public void cancellingTellsTheListenerThePageWasLeft() throws Exception {
        final boolean[] left = new boolean[1];
        StudioCoverCropActivity page = openCrop("cover-2", new ActivityDispatchManager.ActivityDispatchListener() {
            @Override
            public void onCancel(BaseActivity activityFrom) {
                left[0] = true;
                activityFrom.finish();
            }
        });
        // No wait is needed before this tap, because cancelling does not depend on the image being
        // decoded.
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(left[0]);
        assertTrue(page.isFinishing());
    }
}
