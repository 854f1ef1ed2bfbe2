/*
 * A SwipeRefreshLayout that stops intercepting a gesture once the finger has moved sideways by
 * more than the system touch slop, so a horizontally scrolling child keeps that gesture, while
 * every other case is left to the parent class's interception.
 */
package cn.galvivo.modules.main.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    public float startX;
    public int touchSlop;
    public boolean isScrolling;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the X coordinate is read from this copy, which is then recycled.
                MotionEvent e = MotionEvent.obtain(event);
                startX = e.getX();
                e.recycle();
                isScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向滑动超过阈值时不拦截，交给子View处理
                final float dx = Math.abs(event.getX() - startX);
                // Once isScrolling is set, it stays true until the next ACTION_DOWN, so the rest
                // of the gesture is never intercepted even if the finger comes back within the
                // slop.
                if (isScrolling || dx > touchSlop) {
                    isScrolling = true;
                    return false;
                }
        }
        return super.onInterceptTouchEvent(event);
    }


}
