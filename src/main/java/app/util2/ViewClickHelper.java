/*
 * Adjusts how views take touches, on the main thread. One method enlarges a view's touch area
 * through its parent; the other blocks clicks and re-enables them after a delay.
 */
package app.util2;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.TouchDelegate;
import android.view.View;

public class ViewClickHelper {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    //给view的父容器设置一个TouchDelegate
    public static void expandTouchArea(final View view, final int top, final int bottom, final int left, final int right) {
        if (view == null || view.getParent() == null) return;

        final View parent = (View) view.getParent();
        // Posted to the parent's queue so the hit rect is read after layout, when the view has its
        // real bounds.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                //获取一个view触摸区域的坐标，默认是view本身显示区域
                view.getHitRect(bounds);
                // Margins grow outward: hit rect (left 10, top 10, right 50, bottom 50) with 20 on
                // every side becomes (-10, -10, 70, 70).
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;

                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                // A parent holds one delegate, so expanding another child of the same parent
                // replaces this one.
                parent.setTouchDelegate(touchDelegate);
            }
        });
    }


    public static void disableClick(final View target) {
        disableClickFor(target, 500);
    }

    public static void disableClickFor(final View target, final long time) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.setClickable(false);
                    target.setEnabled(false);
                }
            }
        });

        // Re-enables after time ms regardless of the earlier state; with overlapping calls, the
        // first delay to end re-enables the view.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.setClickable(true);
                    target.setEnabled(true);
                }
            }
        }, time);
    }

}
