package cn.galvivo.utilcode.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The status bar of a screen as the web page bridge (DeviceInfoHandler) tells it to the page. No
 * screen (null) counts as a visible bar with light text.
 */
public class StatusBarHelper {

    /** Whether the bar shows dark icons on a light background. */
    public static boolean isLightStatusBar(Activity activity) {
        return activity != null && StatusBarUtil.isStatusBarLightMode(activity);
    }

    /** Whether the bar is shown (the screen is not full screen). */
    public static boolean isStatusBarVisible(Activity activity) {
        return activity == null
                || (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }
}
