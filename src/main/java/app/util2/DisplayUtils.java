package app.util2;

import android.content.res.Resources;

/**
 * Screen-unit conversions that need no context (the system display metrics).
 */
public class DisplayUtils {

    /** dp to pixels at the system display density, rounded to the nearest pixel. */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
