package cn.galvivo.utilcode.util;

import cn.galvivo.application.MyApplication;

/**
 * dp/px conversion on this screen.
 */
public class DensityUtils {

    /** dp to pixels, rounded to the nearest pixel. */
    public static int dp2px(float dp) {
        return Math.round(dp * MyApplication.getDensity());
    }

    /** The names the newer chat's messages use for dp2px. */
    public static int toPx(float dp) {
        return dp2px(dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    /** The name some live views use for dp2px. */
    public static int dp2pxInt(float dp) {
        return dp2px(dp);
    }
}
