package cn.galvivo.utilcode.util;

import android.app.Activity;

import cn.galvivo.util.AppUtil;

/**
 * Soft keyboard helpers. c is the short (obfuscated) name the sign-in screens call before leaving
 * for the bonus route: it hides the keyboard (DefaultWechatLoginActivity calls hideSoftInput at the
 * same step).
 */
public class KeyboardUtils {

    /** Hides the soft keyboard from the activity's focused view. */
    public static void c(Activity activity) {
        AppUtil.closeKeyBoard(activity);
    }

    /** Hides the soft keyboard (as c). */
    public static void hideSoftInput(Activity activity) {
        c(activity);
    }

    /** Shows the soft keyboard for the field. */
    public static void showSoftInput(android.widget.EditText view) {
        AppUtil.showKeyBoard(view);
    }
}
