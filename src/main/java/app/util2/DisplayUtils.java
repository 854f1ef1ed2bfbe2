package app.util2;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen-unit conversions that need no context (the system display metrics).
 */
public class DisplayUtils {

    /** dp to pixels at the system display density, rounded to the nearest pixel. */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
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
