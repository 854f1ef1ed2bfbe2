package cn.galvivo.utilcode.util;

import android.app.Activity;
import android.content.Context;

/**
 * The short names the dialogs use for ActivityUtils' checks before showing.
 */
public class a_2 {

    /** True when the activity is neither finishing nor destroyed. */
    public static boolean p(Activity activity) {
        return ActivityUtils.isActivityAlive(activity);
    }

    /** True when the context is (or wraps) an activity that is still alive. */
    public static boolean q(Context context) {
        return ActivityUtils.isActivityAlive(ActivityUtils.getActivityByContext(context));
    }
}
