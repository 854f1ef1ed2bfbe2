/*
 * Slides its first child left, by up to the second child's width, to uncover the second child.
 * onInterceptTouchEvent takes the gesture from the children once it moves more than 20 pixels
 * sideways. onTouchEvent then drags the row within [-menuWidth, 0] and, on release, snaps it open
 * or shut by whichever half it is in. open keeps the resting state, so a new drag starts from it.
 */
package cn.galvivo.modules.story.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A story edit row that slides left to show its delete button (StoryEditAdapter's rl_swipe_layout:
 * the first child is the row, the second the button under it).
 */
public class SwipeLayout extends FrameLayout {
    /**
     * When this is false, touches pass through unchanged and the row is closed.
     */
    private boolean swipeEnabled = true;
    private float downX;
    private boolean open;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
        if (!swipeEnabled) {
            close();
        }
    }

    private View row() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private int menuWidth() {
        return getChildCount() > 1 ? getChildAt(1).getWidth() : 0;
    }

    public void close() {
        open = false;
        if (row() != null) {
            row().setTranslationX(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            // The down event is left to the children so that a tap still reaches them; only its x
            // is kept.
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 20;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || row() == null) {
            return super.onTouchEvent(ev);
        }
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float base = open ? -menuWidth() : 0;
                // The row is clamped between fully open and closed. With a 200-pixel button,
                // starting closed, a 150-pixel left drag gives -150, and a longer drag stops at
                // -200.
                row().setTranslationX(Math.max(-menuWidth(), Math.min(0, base + dx)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half the width it opens: -150 < -100 opens and snaps to -200, while -80
                // snaps back to 0.
                open = row().getTranslationX() < -menuWidth() / 2f;
                row().setTranslationX(open ? -menuWidth() : 0);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
