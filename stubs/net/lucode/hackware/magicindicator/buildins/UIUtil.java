// Stands in for MagicIndicator's UIUtil (net.lucode.hackware.magicindicator.buildins.UIUtil, published outside
// Maven Central): only the members the app calls (TwoColorCircleNavigator).
package net.lucode.hackware.magicindicator.buildins;

import android.content.Context;

public final class UIUtil {
    private UIUtil() {
    }

    /** dp in pixels on this device, rounded. */
    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }
}
