/*
 * Fills the download cache with one 2048-byte file, opens ClearEntryActivity and checks its size
 * label shows that size. It then taps the clear button and polls until the file's folder is gone.
 * Last, it checks the cache folder is empty and the label shows zero.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.consts.PathConsts;

/** The cache screen the main screen opens when the download cache is over its limit: 清理 empties it. */
@RunWith(RobolectricTestRunner.class)
public class ClearEntryTest {

    @Before
    public void setUp() {
        // Runs before the activity is built, so the screen starts with the from-start flag already
        // set.
        ActManager.setFromStart(true);
    }

    @Test
    public void clearingEmptiesTheDownloadCache() throws Exception {
        // The file sits one folder down, in music/, so the poll below can watch that folder
        // disappear.
        File music = new File(PathConsts.downloadPath, "music/a.mp3");
        music.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(music)) {
            // Exactly 2048 zero bytes, so the expected label is the same resource formatted with
            // Formatter.formatFileSize for 2048.
            out.write(new byte[2048]);
        }
        ClearEntryActivity screen = Robolectric.buildActivity(ClearEntryActivity.class, new Intent()).setup().get();
        TextView size = screen.findViewById(R.id.cache_size_text);
        // The expected text is built with the same string resource and formatter as the screen, so
        // the check does not depend on how the locale renders sizes.
        assertEquals(screen.getString(R.string.clear_entry_size, Formatter.formatFileSize(screen, 2048)), size.getText().toString());

        screen.findViewById(R.id.clear_button).performClick();
        // Polls up to 800 times at 25 ms, about 20 seconds, and stops as soon as the music folder
        // no longer exists. Idling the main looper on each pass runs whatever the clearing posts
        // back to the UI.
        for (int i = 0; i < 800 && music.getParentFile().exists(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs a label update posted after the folder was already deleted.
        shadowOf(Looper.getMainLooper()).idle();
        // The download folder itself must still exist, with nothing in it.
        assertTrue(new File(PathConsts.downloadPath).list().length == 0);
        assertEquals(screen.getString(R.string.clear_entry_size, Formatter.formatFileSize(screen, 0)), size.getText().toString());
    }
}
