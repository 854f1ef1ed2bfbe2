package cn.galvivo.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.utils.ActivityManagerUtils;

/** The landing guide marks itself up; both activity managers see it; closing it ends it. */
@RunWith(RobolectricTestRunner.class)
public class LandingAlbumActivityTest {

    @Test
    public void guideIsSeenByBothManagersAndCloses() {
        ActManager.setFromStart(true);
        assertTrue(ActivityManagerUtils.isFromStart());
        LandingAlbumActivity activity = Robolectric.buildActivity(LandingAlbumActivity.class).setup().get();

        assertTrue(LandingAlbumActivity.isLandingAlbumShowing);
        assertTrue(ActivityManagerUtils.INS.isTargetActivityTypeAlive(LandingAlbumActivity.class));

        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
        ActivityManagerUtils.setFromStart(false);
        assertFalse(ActManager.isFromStart());
    }
}
