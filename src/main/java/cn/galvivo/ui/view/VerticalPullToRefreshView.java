package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A PullToRefreshView that takes only vertical drags: once a gesture has moved further sideways
 * than up and down, the child keeps it (as MyVerticalPullToRefreshView does for the older view).
 */
public class VerticalPullToRefreshView extends PullToRefreshView {
    private float lastX;
    private float lastY;
    private float totalDx;
    private float totalDy;

    public VerticalPullToRefreshView(Context context) {
        super(context);
    }

    public VerticalPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Ends a pull-down refresh and a load of the next page, whichever is running. */
    public void stopRefreshing() {
        onHeaderRefreshComplete();
        onFooterRefreshComplete();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDx = 0;
                totalDy = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                totalDx += Math.abs(ev.getX() - lastX);
                totalDy += Math.abs(ev.getY() - lastY);
                lastX = ev.getX();
                lastY = ev.getY();
                if (totalDx > totalDy) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
