/*
 * Adds a sideways-swipe guard and slide notifications to the parent's interception. Each move that
 * travels more than 5 px reports a slide up or down to the SlideListener and adds to the
 * horizontal and vertical travel totals since the down event. Once horizontal travel leads, the
 * move is not intercepted and the parent's check is skipped; down events and other moves still go
 * through the parent.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.galvivo.callback.SlideListener;

/**
 * 只能对垂直滚动事件进行处理
 */
public class MyVerticalPullToRefreshView extends MyPullToRefreshView{
    private float lastY;
    private float lastX;
    private SlideListener slideListener;

    public MyVerticalPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Summed absolute travel since the last down event, compared to tell a sideways gesture from a
     * vertical one.
     */
    private float totalDx;
    private float totalDy;

    public void setOnSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                totalDy = 0;
                totalDx = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                float x = ev.getX();
                float y = ev.getY();
                if ((y - lastY) > 5 && slideListener != null) {
                    //向下
                    slideListener.onSlideDown();
                }
                if ((lastY - y) > 5 && slideListener != null) {
                    //向上
                    slideListener.onSlideUp();
                }
                totalDx += Math.abs(x - lastX);
                totalDy += Math.abs(y - lastY);
                lastX = x;
                lastY = y;
                // Example: moves of (6, 2) and then (5, 3) total 11 against 5, so the parent's
                // pull check does not run for this move.
                if (totalDx > totalDy) {
                    //横向滑动时不拦截
                    return false;
                }
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
