/*
 * A ListView that leaves mostly sideways drags to its children instead of taking them for
 * scrolling. From each ACTION_DOWN it adds up the absolute x and y movement. Once the x total is
 * larger than the y total, it declines to intercept; otherwise ListView decides as usual.
 */
package cn.galvivo.ui.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ContentListView extends ListView {
    private float lastX, lastY;
    private float totalDeltaX, totalDeltaY;

    public ContentListView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContentListView(Context context) {
        super(context);
    }

    public ContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDeltaY = totalDeltaX = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                totalDeltaX += Math.abs(x - lastX);
                totalDeltaY += Math.abs(y - lastY);

                lastX = x;
                lastY = y;

                // With moves of (10,3) and then (2,8), the totals are 12 and 11, so the gesture is
                // left to the child.
                if (totalDeltaX > totalDeltaY) {
                    return false;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
