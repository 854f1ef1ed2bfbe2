package forwardP2;

import android.view.WindowManager;

/**
 * Window settings of the full-screen web pages.
 */
public class WindowUtils {

    /** Lays the window out into the display cutout as mode says (a field of API 28 and up). */
    public static void setDisplayCutoutMode(WindowManager.LayoutParams lp, int mode) {
        lp.layoutInDisplayCutoutMode = mode;
    }
}
