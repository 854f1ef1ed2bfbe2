/*
 * Opens the multi-photo preview on two local paths with deletion shown and the second photo
 * current. It presses delete twice while the test object itself is registered on the default
 * EventBus, so that each RemovePhotoEvent position is recorded. It checks the reported indexes,
 * the counter and whether the screen is finishing.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.bean.eventbus.RemovePhotoEvent;

/**
 * Deleting in the multi-photo preview drops the shown photo, tells the opener its index, moves
 * the counter, and closes the screen when no photo is left.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoMultiPreviewActivityTest {
    /**
     * One entry per RemovePhotoEvent, in the order the events were posted.
     */
    private final List<Integer> removed = new ArrayList<>();

    /**
     * With the default posting thread mode, the event is delivered on the clicking thread, so
     * removed is filled before performClick returns.
     */
    @Subscribe
    public void onRemove(RemovePhotoEvent event) {
        removed.add(event.pos);
    }

    @Test
    public void deletingTellsTheIndexAndTheLastDeletionCloses() {
        ActManager.setFromStart(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoMultiPreviewActivity.class);
        intent.putStringArrayListExtra("paths", new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg")));
        intent.putExtra("local", true);
        intent.putExtra("show_del", true);
        // Starting at index 1 puts b.jpg on screen, hence the 2/2 counter.
        intent.putExtra("pos", 1);
        PhotoMultiPreviewActivity activity = Robolectric.buildActivity(PhotoMultiPreviewActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tv_title);
        assertEquals("2/2", title.getText().toString());

        // Registers only after setup so only deletions are recorded. The finally block unregisters
        // even when an assertion fails, so the shared default bus does not keep this object.
        EventBus.getDefault().register(this);
        try {
            activity.findViewById(R.id.tv_del).performClick();
            // The first delete removes index 1; a.jpg is left and shown as 1/1.
            assertEquals(Arrays.asList(1), removed);
            assertEquals("1/1", title.getText().toString());
            assertFalse(activity.isFinishing());

            activity.findViewById(R.id.tv_del).performClick();
            // The second delete removes index 0, leaving no photo, and the screen finishes.
            assertEquals(Arrays.asList(1, 0), removed);
            assertTrue(activity.isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
