/*
 * Shows, updates and removes a single floating overlay view. show computes geometry with
 * createLayoutParams and stores it in layoutParams; addFloatView then builds window parameters
 * from it and adds a new FloatWindowView, and hide removes that view. setState and setBitmap
 * forward to the view directly on the main thread and post to it from other threads. show and hide
 * copy the showing flag into ShowActivityCheckManger.INS so other code can see whether the window
 * is up.
 */
package pelsario;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;

import app.richtext.DisplayUtils;
import cn.galvivo.modules.short_film.bean.FloatViewParams;
import cn.galvivo.modules.short_film.manager.ShowActivityCheckManger;
import cn.galvivo.modules.short_film.view.FloatWindowView;
import cn.galvivo.util.LogUtil;

public class FloatWindowManager {

    public WindowManager windowManager;
    public FloatViewParams layoutParams;
    /**
     * Last displayState passed to setState, kept even when no view exists yet.
     */
    public int displayState = 0;
    public boolean showing = false;
    public FloatWindowView floatView;

    public FloatWindowManager() {
    }

    /**
     * 将小悬浮窗从屏幕上移除。
     */
    private void removeFloatView() {
        windowManager.removeViewImmediate(floatView);
    }

    private void applyState(int displayState, FloatWindowView.State state) {
        if (floatView != null) {
            floatView.setState(displayState, state);
        }
    }

    private void applyBitmap(Bitmap bitmap) {
        if (floatView != null) {
            floatView.setCoverBitmap(bitmap);
        }
    }

    public synchronized void hide() {
        // showing is cleared before removal, so a repeated hide returns at once and the flag stays
        // false even if removal throws.
        if (showing) {
            showing = false;
        } else {
            return;
        }
        try {
            // 如果FloatWindowView不为空，则将其移除
            if (windowManager != null && floatView != null) {
                removeFloatViewSafely();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        ShowActivityCheckManger.INS.mIsFloatWindowShowing = showing;
    }

    public FloatWindowView getFloatView() {
        return floatView;
    }

    /**
     * 创建并返回一个FloatViewParams对象，该对象用于设置悬浮窗的布局参数。
     *
     * @param context 上下文
     *
     * @return 返回创建的FloatViewParams对象。
     */
    public final FloatViewParams createLayoutParams(Context context) {
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int screenHeight = DisplayUtils.getScreenHeight(context);
        FloatViewParams layoutParams = new FloatViewParams();

        // Example: with a screen width of 1080, a 16 dp margin of 48 px and a 55 dp offset of 165
        // px below a 72 px status bar, the view is 984 px wide at x 48, y 237.
        int safeTop = DisplayUtils.getStatusBarHeightOrDefault(context);
        int paddingTop = DisplayUtils.dp2px(context, 55F);
        int horMargin = DisplayUtils.dp2px(context, 16F);
        int width = DisplayUtils.getScreenWidth(context) - horMargin * 2;
        int height = DisplayUtils.dp2px(context, 48F);

        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.x = horMargin;
        layoutParams.y = safeTop + paddingTop;

        layoutParams.screenWidth = screenWidth;
        layoutParams.screenHeight = screenHeight;
        return layoutParams;
    }

    /**
     * Reads layoutParams, so the result of createLayoutParams must be stored there first, as show
     * does; otherwise this throws on a null field.
     */
    public final void addFloatView(Context context) {
        windowManager = DisplayUtils.getWindowManager(context);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.packageName = context.getPackageName();
        params.flags = 82344;

        // 设置弹窗类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = layoutParams.width;
        params.height = layoutParams.height;
        params.x = layoutParams.x;
        params.y = layoutParams.y;

        floatView = new FloatWindowView(context, layoutParams, params);
        try {
            // addView failures are logged here and not rethrown, so callers cannot see them.
            windowManager.addView(floatView, params);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public final void removeFloatViewSafely() {
        try {
            if (floatView != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    windowManager.removeViewImmediate(floatView);
                } else {
                    // The view and manager are copied into locals so the posted removal acts on
                    // this view even if a later show replaces the fields before it runs.
                    FloatWindowView view = floatView;
                    WindowManager manager = windowManager;
                    floatView.post(() -> manager.removeViewImmediate(view));
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public synchronized void show(Context context) {
        if (context == null) {
            return;
        }
        try {
            // A view still attached from an earlier show is removed first, so showing again
            // replaces the old overlay instead of stacking a second one.
            if (showing && windowManager != null && floatView != null) {
                removeFloatViewSafely();
            }
            showing = true;
            layoutParams = createLayoutParams(context);
            addFloatView(context);
            showing = true;
        } catch (Exception e) {
            LogUtil.e(e);
            // Only exceptions from createLayoutParams or view construction reach this catch and
            // reset the flag.
            showing = false;
        }
        ShowActivityCheckManger.INS.mIsFloatWindowShowing = showing;
    }

    public void setState(int displayState, FloatWindowView.State state) {
        this.displayState = displayState;
        if (floatView != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                floatView.setState(displayState, state);
            } else {
                // The posted lambda goes through applyState, which rechecks floatView, because a
                // later show may replace the field before the post runs.
                floatView.post(() -> applyState(displayState, state));
            }
        }
    }

    public void setBitmap(Bitmap bitmap) {
        if (floatView != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                floatView.setCoverBitmap(bitmap);
            } else {
                floatView.post(() -> applyBitmap(bitmap));
            }
        }
    }
}
