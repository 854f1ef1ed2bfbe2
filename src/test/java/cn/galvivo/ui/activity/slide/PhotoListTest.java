/*
 * Loads three empty photo files into PhotoListActivity's static imgs list and opens the screen
 * with a param bundle that allows up to nine picks. The done button starts disabled. Picking the
 * grid's second cell updates the count text and enables it. Clicking done finishes with RESULT_OK
 * and a photos extra holding only that path.
 */
package cn.galvivo.ui.activity.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;

/** The photo list: 完成 stays off until a photo is picked, then answers the picked paths. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhotoListTest {

    @Test
    public void donePassesThePickedPhotos() throws Exception {
        ActManager.setFromStart(true);
        // imgs is static, so it is cleared to keep paths from earlier runs out of the grid.
        PhotoListActivity.imgs.clear();
        for (String name : Arrays.asList("a.jpg", "b.jpg", "c.jpg")) {
            File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            // createNewFile returns false if the file is already there; either way the file must
            // exist.
            assertTrue(photo.createNewFile() || photo.exists());
            PhotoListActivity.imgs.add(photo.getPath());
        }
        Bundle param = new Bundle();
        param.putInt("max", 9);
        PhotoListActivity list = Robolectric.buildActivity(PhotoListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoListActivity.class).putExtra("param", param)).setup().get();
        // Runs the work posted while the screen was set up, so the grid and the done button reach
        // their first state.
        ShadowLooper.idleMainLooper();
        assertFalse(list.findViewById(R.id.done).isEnabled());

        GridView grid = list.findViewById(R.id.list_view);
        // Position 1 picks the second file, whose path is the one expected back.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("已选择 1", ((TextView) list.findViewById(R.id.count_text)).getText().toString());
        assertTrue(list.findViewById(R.id.done).isEnabled());

        list.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The result holds exactly the picked path, in a one-element list.
        assertEquals(Arrays.asList(PhotoListActivity.imgs.get(1)), shadowOf(list).getResultIntent().getStringArrayListExtra("photos"));
    }
}
