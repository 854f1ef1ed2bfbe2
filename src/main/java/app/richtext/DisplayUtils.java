/*
 * Converts dp to pixels and reads screen and status bar sizes, keeping screen height and status
 * bar height in static fields so later calls skip the lookup. A stored value is reused only while
 * positive, so a zero result is looked up again on the next call.
 */
package app.richtext;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * Description:   显示工具类
 */
public class DisplayUtils {
    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;

    /**
     * dip转为PX
     */
    public static int dp2px(Context context, float dipValue) {
        float fontScale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 is 4.5, becoming
        // 5.0 and then 5.
        return (int) (dipValue * fontScale + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        if (screenHeight > 0) {
            return screenHeight;
        }
        // A null context returns 0 without storing it, and also keeps getWindowManager from
        // returning null below.
        if (context == null) {
            return 0;
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display defaultDisplay = getWindowManager(context).getDefaultDisplay();
        try {
            // getRealMetrics gives the full display size including system bar areas; if it throws,
            // the older getHeight value is used instead.
            defaultDisplay.getRealMetrics(outMetrics);
            screenHeight = outMetrics.heightPixels;
        } catch (Exception e) {
            screenHeight = defaultDisplay.getHeight();
        }
        return screenHeight;
    }

    public static int getScreenWidth(Context context) {
        if (screenWidth > 0) {
            return screenWidth;
        }
        if (context == null) {
            return 0;
        }
        // Unlike height, this value is read on each call and not stored in screenWidth.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeightOrDefault(Context context) {
        int height = loadStatusBarHeight(context);
        // Zero means the lookup failed or gave 0, so a 30 dp fallback is used.
        if (height == 0) {
            height = dp2px(context, 30);
        }
        return height;
    }

    public static int loadStatusBarHeight(Context context) {
        if (statusBarHeight > 0) {
            return statusBarHeight;
        }
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object dimens = c.newInstance();
            Field field = c.getField("status_bar_height");
            int sbar = Integer.parseInt(field.get(dimens).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(sbar);
        } catch (Exception e) {
            e.printStackTrace();
            statusBarHeight = 0;
        }
        return statusBarHeight;
    }

    public static WindowManager getWindowManager(Context context) {
        if (context == null) {
            return null;
        }
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
