package cn.galvivo.utilcode.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Activity helpers.
 */
public class ActivityUtils {

    /** True when the activity is neither finishing nor destroyed. */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Whether the context is an activity (or wraps one) that is neither finishing nor destroyed. */
    public static boolean isActivityAlive(Context context) {
        return isActivityAlive(getActivityByContext(context));
    }

    /** The activity the context is or wraps; null for other contexts (the application). */
    public static Activity getActivityByContext(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == null || base == context) {
                break;
            }
            context = base;
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * False for null, and for a context that belongs to an activity that is finishing or
     * destroyed; other contexts (the application) are alive.
     */
    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        Activity activity = getActivityByContext(context);
        return activity == null || isActivityAlive(activity);
    }
}
