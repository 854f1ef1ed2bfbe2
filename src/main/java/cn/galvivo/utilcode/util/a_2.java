package cn.galvivo.utilcode.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Activity checks the dialogs make before showing (no file holds this class; written from its
 * callers): whether a context belongs to an activity that is still alive.
 */
public class a_2 {

    /** True when the activity is neither finishing nor destroyed. */
    public static boolean p(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** True when the context is (or wraps) an activity that is still alive. */
    public static boolean q(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && p((Activity) context);
    }
}
