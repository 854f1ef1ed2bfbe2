/*
 * Sets an activity window's alpha to 0.3 to dim it and back to 1 to restore it; the changed
 * attributes take effect only once they are passed back through setAttributes.
 */
package cn.galvivo.util;

import android.app.Activity;
import android.view.WindowManager;

public class WindowAlphaUtils {

    public static void dimWindow(Activity activity) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = 0.3f;
        activity.getWindow().setAttributes(layoutParams);
    }

    public static void restoreWindow(Activity activity) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = 1f;
        activity.getWindow().setAttributes(layoutParams);
    }

}
