/*
 * Opens VideoEditActivity on a clip whose duration, size and first frame come from
 * ShadowMediaMetadataRetriever, with per-user minimum and maximum clip lengths stored in
 * DataStoreDao. The first test presses export with cuts that break those limits and reads each
 * toast. The second moves the start through the start-time picker and compares confirm with
 * cancel. After saving limits, each test resets SlidePrivilegeHandler's cache, and the @After
 * method resets it again, so the saved limits are read afresh and do not carry into other tests.
 */
package cn.galvivo.modules.short_film;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import cn.galvivo.R;
import cn.galvivo.modules.short_film.activity.VideoEditActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.dao.DataStoreDao;
import cn.galvivo.ui.handler.SlidePrivilegeHandler;

/**
 * The clip editor's 下一步 takes a cut only within the user's limits: a 12 s clip with a 5-10 s limit
 * is refused whole (longer than 10 s) and cut to 3 s (shorter than 5 s).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShortFilmClipCutTest {

    @After
    public void forgetTheLimits() {
        SlidePrivilegeHandler.INS.resetCache();
    }

    /**
     * Each round sleeps 50 ms and then runs the paused main looper's queued tasks, so results
     * posted from background threads get delivered. The final assert fails the test if the
     * condition has not held within 200 rounds, about 10 s.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** What the last toast says (the app's toasts show their text in a view of their own). */
    private static String toast() {
        // Finds the tv_toast TextView inside the latest toast's own view; String.valueOf turns its
        // CharSequence into a String for assertEquals.
        return String.valueOf(((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText());
    }

    @Test
    public void aCutOutsideTheUsersLimitsIsRefused() throws Exception {
        cn.galvivo.application.ActManager.setFromStart(true);
        File clip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.mp4");
        clip.getParentFile().mkdirs();
        // 8192 zero bytes give the clip a real file at the path; its duration, width, height and
        // frame come from the shadow retriever, keyed on that path.
        Files.write(clip.toPath(), new byte[8192]);
        String path = clip.getAbsolutePath();
        // 12000 ms makes a 12 s clip, longer than the 10 s maximum saved below.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
        // The limit keys end with the current user's id, so the limits of 5 and 10 apply to that
        // user.
        DataStoreDao.getInstance().save("album_new_video_min_limit" + ServerHandler.getCurrentUserId(), "5");
        DataStoreDao.getInstance().save("album_new_video_max_limit" + ServerHandler.getCurrentUserId(), "10");
        // Clears the cached limits so the editor reads the values just saved.
        SlidePrivilegeHandler.INS.resetCache();

        android.app.Activity picker = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // showActivity only asks the picker to start the editor; the intent it records is then
        // used to build the editor.
        VideoEditActivity.showActivity(picker, path, 0, 0, 0, 0, false, false);
        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().visible().get();
        // Waits until the editor has loaded the clip's info and placed the right cursor, so that
        // export judges a real cut.
        await(() -> edit.videoInfo != null && edit.getRightCursorTime() > 0);

        // Exporting the whole clip, 0 to 12 s, exceeds the 10 s maximum and is refused.
        edit.findViewById(R.id.btn_export).performClick();
        assertEquals("单个素材不能大于10秒", toast());
        // Moving the start to 9 s leaves 12 − 9 = 3 s, under the 5 s minimum, so export is refused
        // as too short.
        edit.thumbBar.setLeftCursorTime(9);
        edit.findViewById(R.id.btn_export).performClick();
        assertEquals("视频太短,无法上传", toast());
        // Neither refusal closes the editor.
        assertTrue(!edit.isFinishing());
    }

    @Test
    public void theStartTimeIsTakenOnConfirmAndKeptOnCancel() throws Exception {
        cn.galvivo.application.ActManager.setFromStart(true);
        File clip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[8192]);
        String path = clip.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
        // Limits of 3 and 60 allow the whole 12 s clip, so only the picker's effect on the start
        // is under test.
        DataStoreDao.getInstance().save("album_new_video_min_limit" + ServerHandler.getCurrentUserId(), "3");
        DataStoreDao.getInstance().save("album_new_video_max_limit" + ServerHandler.getCurrentUserId(), "60");
        SlidePrivilegeHandler.INS.resetCache();
        android.app.Activity picker = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        VideoEditActivity.showActivity(picker, path, 0, 0, 0, 0, false, false);
        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().visible().get();
        await(() -> edit.thumbBar.videoInfo != null);

        // the start picker's columns: minutes, seconds, tenths; 0:04.0 picked, 确定
        edit.findViewById(R.id.btn_start_time).performClick();
        // The dialog exists once the button has been clicked; this same instance is used again for
        // the second opening below.
        cn.galvivo.ui.dialog.VideoTimePickerDialog dialog = edit.thumbBar.startTimePicker;
        // setRange keeps the column's bounds and sets its value to 4, which confirm turns into a
        // left cursor at 4 s.
        dialog.minutePicker.setRange(dialog.minutePicker.minValue, dialog.minutePicker.maxValue, 4);
        dialog.confirmButton.performClick();
        assertEquals(4f, edit.thumbBar.getLeftCursorTime(), 0.01f);
        // 0:06.0 picked, 取消: the start stays
        edit.findViewById(R.id.btn_start_time).performClick();
        // The value 6 is chosen here, but cancel must discard it and leave the start at 4 s.
        dialog.minutePicker.setRange(dialog.minutePicker.minValue, dialog.minutePicker.maxValue, 6);
        dialog.cancelButton.performClick();
        assertEquals(4f, edit.thumbBar.getLeftCursorTime(), 0.01f);
    }
}
