/*
 * Clears the top and bottom margins of a layout params object, and does nothing when it is null.
 */
package cn.galvivo.pgcvideomaker.module_evvivo.consecutive;

import android.view.ViewGroup;

/**
 * Margin 辅助类
 */
public class ConsecutiveMarginHelper {

    public static void resetMargins(ViewGroup.MarginLayoutParams marginLayoutParams) {
        if (marginLayoutParams != null) {
            marginLayoutParams.topMargin = 0;
            marginLayoutParams.bottomMargin = 0;
        }
    }
}
