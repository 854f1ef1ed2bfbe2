/*
 * Builds an AutoPlayItemView in a Robolectric activity, once attached and detached without any
 * target and once playing a temporary .mp4 path. Playback is judged by the cover view turning
 * GONE.
 */
package cn.galvivo.modules.main.ui.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.galvivo.R;
import cn.galvivo.bean.BaseTarget;

/**
 * The feed's auto-play item: it leaves the window with or without a work, and a work's video plays
 * once its playback starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoPlayItemViewTest {

    @Test
    public void itLeavesTheWindowWithoutAWork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        AutoPlayItemView item = new AutoPlayItemView(activity);
        root.addView(item);
        // Detaching with no target set must complete, and the item must end up with no parent.
        root.removeView(item);
        assertEquals(null, item.getParent());
    }

    @Test
    public void aWorksVideoPlaysOnceStarted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoPlayItemView item = new AutoPlayItemView(activity);
        // createTempFile makes an empty file, and its path becomes the target's mp4_url.
        File clip = File.createTempFile("work", ".mp4");
        BaseTarget work = new BaseTarget();
        work.setMp4_url(clip.getPath());
        item.setMTarget(work);
        item.startPlayback();
        // Runs the work that startPlayback posted to the main looper before the cover is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, item.findViewById(R.id.cover).getVisibility());  // playing
    }
}
