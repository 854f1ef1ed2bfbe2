/*
 * Opens the year summary's photo screen and checks that it hosts exactly one photo picker fragment
 * in fl_photos. It also checks that the screen takes its kind and maximum from the launch
 * arguments, and that back posts an empty multi-photo bundle. The second test recreates the
 * activity, as a screen rotation would, and counts the pickers in the fragment manager to make
 * sure restoring does not add a second one.
 */
package cn.galvivo.modules.year_summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.data.DataBundle;
import cn.galvivo.R;
import cn.galvivo.application.ActManager;

/**
 * The year summary's photo screen: it holds the photo picker with the caller's limits, and going
 * back tells the listeners that nothing was picked.
 */
@RunWith(RobolectricTestRunner.class)
public class YearEndSelectPhotosActivityTest {

    /**
     * Collects every DataBundle posted while this test object is registered.
     */
    private final List<DataBundle> told = new ArrayList<>();

    @Subscribe
    public void onBundle(DataBundle bundle) {
        told.add(bundle);
    }

    @Test
    public void holdsThePickerAndBackPicksNothing() {
        ActManager.setFromStart(true);
        Application app = RuntimeEnvironment.getApplication();
        // Both the legacy storage permission and the media-images permission are granted, so the
        // screen can read photos.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The limits passed here come back as fields on the activity, which is how the assertions
        // below read them.
        YearEndSelectPhotosActivity.showActivity(from, "render", 1, 9, 0, "year_summary", "qcloud");
        Intent started = shadowOf(from).getNextStartedActivity();
        YearEndSelectPhotosActivity page = Robolectric.buildActivity(YearEndSelectPhotosActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Identity comparison: the fragment in the container must be the very instance the
        // activity holds in photoFragment.
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.fl_photos) == page.photoFragment);
        assertTrue(page.isRender);
        // The maximum read back is the 9 passed to showActivity.
        assertEquals(9, page.maxValue);

        // Registration wraps only the back press, and the finally block unregisters even if the
        // back press throws.
        EventBus.getDefault().register(this);
        try {
            page.onBackPressed();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, told.size());
        assertEquals("multi_photo_upload", told.get(0).name);
        assertNull(told.get(0).items);
        assertTrue(page.isFinishing());
    }

    @Test
    public void turningTheScreenKeepsOnePicker() {
        ActManager.setFromStart(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        // The intent carries only the kind extra. The remaining launch values are left to the
        // activity's defaults.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YearEndSelectPhotosActivity.class).putExtra("kind", "render");
        ActivityController<YearEndSelectPhotosActivity> controller = Robolectric.buildActivity(YearEndSelectPhotosActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys and rebuilds the activity with its saved state, which includes the
        // fragments.
        YearEndSelectPhotosActivity page = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        int pickers = 0;
        // Counts SelectPhotoFragment instances among the restored fragments. Exactly one means the
        // rebuilt activity reused the restored picker instead of adding another.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectPhotoFragment) pickers++;
        }
        assertEquals(1, pickers);
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.fl_photos) == page.photoFragment);
    }
}
