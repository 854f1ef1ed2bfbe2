package cn.galvivo.util;

import android.content.Context;

/**
 * The app's toast, under the name most files use. The toast itself is ToastUtils2's.
 */
public class ToastUtil extends ToastUtils2 {

    /**
     * A short toast; from any thread.
     */
    public static void show(Context context, String text) {
        showShort(context, text);
    }

    /** Same as show. */
    public static void showToast(Context context, String text) {
        show(context, text);
    }
}
