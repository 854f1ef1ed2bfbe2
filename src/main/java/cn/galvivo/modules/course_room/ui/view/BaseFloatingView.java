/*
 * A LinearLayout that the user can drag around the screen as a window of its own. Every touch goes
 * through a GestureDetector. onDown records the finger's raw screen position, and each onScroll
 * shifts the window's LayoutParams by how far the finger moved since the previous event, then
 * applies them with updateViewLayout. The view must already have been added through the
 * WindowManager with WindowManager.LayoutParams, since onScroll casts its layout params to that
 * type.
 */
package cn.galvivo.modules.course_room.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class BaseFloatingView extends LinearLayout implements GestureDetector.OnGestureListener {

    public GestureDetector gestureDetector;
    public final Context context;
    public float downRawX, downRawY;
    public final WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    public BaseFloatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        gestureDetector = new GestureDetector(context, this);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Stores the drag anchor; returning true claims the gesture so the detector goes on to
        // report the scroll.
        downRawX = e.getRawX();
        downRawY = e.getRawY();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (layoutParams == null) {
            // The params are cached on the first scroll and reused afterwards; the cast only
            // succeeds for a view added to the WindowManager.
            layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        }

        // Move the floating window by the distance the finger travelled since the last event
        float rawX = e2.getRawX();
        float rawY = e2.getRawY();
        float xOffset = rawX - downRawX;
        float yOffset = rawY - downRawY;

        // The offset is truncated to int on every step. Example: x=100, anchor at 200 and finger
        // now at 215.7 gives x=115.
        layoutParams.x = (int) (layoutParams.x + xOffset);
        layoutParams.y = (int) (layoutParams.y + yOffset);
        windowManager.updateViewLayout(this, layoutParams);

        // Moving the anchor to the current point keeps each offset incremental; without it the
        // total distance would be added again on every scroll event.
        downRawX = rawX;
        downRawY = rawY;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch handling goes through the detector, which calls back into the gesture methods
        // above.
        return gestureDetector.onTouchEvent(event);
    }
}
