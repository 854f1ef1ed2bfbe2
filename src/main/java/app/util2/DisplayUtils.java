package app.util2;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen-unit conversions that need no context (the system display metrics), and showing a dialog.
 */
public class DisplayUtils {

    /** dp to pixels at the system display density, rounded to the nearest pixel. */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** dp to pixels at the system display density, unrounded (the range slider's bounds). */
    public static float dpToPxFloat(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** Shows the dialog unless it is showing (CustomerDialogUtils). */
    public static void showDialog(android.app.Dialog dialog) {
        cn.galvivo.evvivo.ui.dialog.LoadingDialogs.showDialog(dialog);
    }

    /** The width of the screen the context shows on, in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen, as "WIDTHxHEIGHT@DENSITYdpi" (logged with upload failures). */
    public static String getDisplayInfo() {
        DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
        return m.widthPixels + "x" + m.heightPixels + "@" + m.densityDpi + "dpi";
    }

    /** The current time in milliseconds (a name part of the bug report's upload keys). */
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }
}
