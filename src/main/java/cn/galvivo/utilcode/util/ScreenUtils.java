package cn.galvivo.utilcode.util;

import cn.galvivo.application.MyApplication;

/**
 * The screen's size. No file holds this class: written from its callers (GroupListActivity), with
 * the member they use.
 */
public class ScreenUtils {

    /** Width of the screen in pixels. */
    public static int getScreenWidth() {
        return MyApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }
}
