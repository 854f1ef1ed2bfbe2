package cn.galvivo.utilcode.util;

import cn.galvivo.application.MyApplication;

/**
 * The screen's size.
 */
public class ScreenUtils {

    /** Width of the screen in pixels. */
    public static int getScreenWidth() {
        return MyApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the screen in pixels. */
    public static int getScreenHeight() {
        return MyApplication.getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    /** The width the app's window may use, as getScreenWidth. */
    public static int getAppScreenWidth() {
        return getScreenWidth();
    }
}
