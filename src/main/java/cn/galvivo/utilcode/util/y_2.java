package cn.galvivo.utilcode.util;

import cn.galvivo.application.MyApplication;
import cn.galvivo.util.AppUtil;

/**
 * The short name the video views use for the screen width.
 */
public class y_2 {

    /** Width of the screen in pixels. */
    public static int e() {
        return AppUtil.getScreenWidth(MyApplication.getAppContext());
    }
}
