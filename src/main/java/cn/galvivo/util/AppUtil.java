package cn.galvivo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import cn.galvivo.application.MyApplication;

/**
 * App-wide helpers. Only the members that the built callers use are here. (Minimal copy in the
 * start part: safeShow/safeDismiss as the main part wrote them, plus dp2px; the main part owns
 * this class.)
 */
public class AppUtil {

    /** Shows the dialog unless its activity is finishing or already gone. */
    public static void safeShow(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Context context = dialog.getContext();
        Activity activity = findActivity(context);
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        try {
            dialog.show();
        } catch (RuntimeException e) {
            // The window token may be gone by the time the dialog is shown.
        }
    }

    /** Dismisses the dialog if it is showing; a null dialog or a dead window is ignored. */
    public static void safeDismiss(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (RuntimeException e) {
            // The window may already be detached.
        }
    }

    /** dp to pixels on this screen, rounded to the nearest pixel. */
    public static int dp2px(float dp) {
        return Math.round(dp * MyApplication.getDensity());
    }

    private static Activity findActivity(Context context) {
        while (context instanceof android.content.ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
