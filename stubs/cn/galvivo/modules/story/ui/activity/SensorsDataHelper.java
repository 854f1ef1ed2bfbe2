// Stand-in for the Sensors Analytics page-tracking helper that the story work page (VideoDetailActivity)
// calls by this name (the com.sensorsdata SDK is not served; its other stand-ins record nothing either).
package cn.galvivo.modules.story.ui.activity;

import android.app.Activity;

public final class SensorsDataHelper {
    private SensorsDataHelper() {
    }

    /** Turns on the SDK's auto-tracking for the page; the stand-in records nothing. */
    public static void enableTrack(Activity activity) {
    }
}
