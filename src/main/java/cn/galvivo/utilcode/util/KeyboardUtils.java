package cn.galvivo.utilcode.util;

import android.app.Activity;

import cn.galvivo.util.AppUtil;

/**
 * Soft keyboard helpers.
 */
public class KeyboardUtils {

    /** Hides the soft keyboard from the activity's focused view. */
    public static void hideSoftInput(Activity activity) {
        AppUtil.closeKeyBoard(activity);
    }

    /** Shows the soft keyboard for the field. */
    public static void showSoftInput(android.widget.EditText view) {
        AppUtil.showKeyBoard(view);
    }
}
