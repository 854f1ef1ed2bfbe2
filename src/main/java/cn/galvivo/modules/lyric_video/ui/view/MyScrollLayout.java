/*
 * Moves its own content between scrollY 0 and expandedHeight, either from direct finger drags or
 * as the parent in nested scrolling. Drags and nested pre-scrolls call scrollBy at once, while
 * expand and collapse animate with the Scroller that computeScroll steps each frame. Every path
 * reports the new scrollY to the ScrollListener. onNestedPreScroll records the last dy and target
 * so that settle can later choose an end position.
 */
package cn.galvivo.modules.lyric_video.ui.view;

import android.content.Context;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import cn.galvivo.util.AppUtil;

public class MyScrollLayout extends LinearLayout implements NestedScrollingParent {

    private Scroller scroller;
    private NestedScrollingParentHelper parentHelper;
    /**
     * lastY and downY are the previous touch Y and the Y at ACTION_DOWN. Each move scrolls by
     * lastY minus the new Y, so an upward finger gives a positive step, and UP compares downY with
     * the release point.
     */
    private float lastY;
    private float downY;
    /**
     * Last dy and target seen by onNestedPreScroll while dragEnabled is set; only settle reads
     * them.
     */
    private int lastDy;

    private int expandedHeight = AppUtil.dp2px(320);
    private ScrollListener scrollListener;
    private View lastScrollTarget;

    //是否允许顶部向下拖拽展开
    public boolean dragEnabled;
    //是否允许嵌套滚动子View使顶部展开或收起
    public boolean nestedExpandEnabled;
    //是否允许上滑子View时完全展开顶部
    public boolean expandOnFling;

    public MyScrollLayout(Context context) {
        super(context);
        init(context);
    }

    public MyScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        parentHelper = new NestedScrollingParentHelper(this);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Children see every touch first; onTouchEvent only gets events that no child consumed.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragEnabled)
            return super.onTouchEvent(event);
        float y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                downY = lastY;
                y = event.getY();
                // The step is zero here, so this only reports the current scrollY. Returning true
                // keeps MOVE and UP events coming to this view.
                dragBy(lastY - y);
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                y = event.getY();
                dragBy(lastY - y);
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                // Net movement over the gesture decides: a release higher than the start expands,
                // lower collapses, and no movement leaves the position as it is.
                settleAfterDrag(downY - event.getY());
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Positive dy raises scrollY. Upward steps are taken while scrollY is below expandedHeight.
     * Downward steps stop at zero and are trimmed to land on it, e.g. scrollY 50 with dy -80
     * scrolls by -50.
     */
    public void dragBy(float dy) {
        if (getScrollY() < expandedHeight || !(dy > 0)) {
            if (getScrollY() <= 0 && dy < 0) {
                return;
            }
            if (dy < 0 && Math.abs(dy) > getScrollY())
                dy = -getScrollY();
            scrollBy(0, (int) dy);
            if (scrollListener != null) {
                scrollListener.onScrolled(getScrollY());
            }
        }
    }

    public void settleAfterDrag(float dragDy) {
        if (dragDy > 0) {
            expand();
        } else if (dragDy < 0) {
            collapse();
        }
    }

    public interface ScrollListener {
        void onScrolled(int scrollY);
    }

    public void collapse() {
        if (getScrollY() != 0) {
            // invalidate starts the computeScroll loop, which applies each Scroller step over 600
            // ms.
            scroller.startScroll(0, getScrollY(), 0, 0 - getScrollY(), 600);
            invalidate();
        }
    }

    public void expand() {
        if (getScrollY() != expandedHeight) {
            scroller.startScroll(0, getScrollY(), 0, expandedHeight - getScrollY(), 600);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // While the Scroller is moving, this jumps to its position, notifies the listener and
        // invalidates again. The loop ends when computeScrollOffset returns false.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            if (scrollListener != null)
                scrollListener.onScrolled(getScrollY());
            invalidate();
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        if ((nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        parentHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        parentHelper.onStopNestedScroll(target);
    }

    /**
     * A non-positive last dy with a target that cannot scroll further up collapses. Otherwise a
     * non-negative last dy expands if expandOnFling is set. While no target has been recorded,
     * only the expand branch can run.
     */
    public void settle()
    {
        if (!dragEnabled)
            return;
        if (lastDy <= 0 &&
                lastScrollTarget != null &&
                !ViewCompat.canScrollVertically(lastScrollTarget, -1)) {
            collapse();
        } else if (lastDy >= 0 && expandOnFling) {
            expand();
        }

    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (!dragEnabled)
            return;
        // When the child is at its top and the finger pulls down, this view takes the pull first
        // and never goes below zero (scrollY 100 with dy -150 consumes -100).
        if (dy < 0 && getScrollY() > 0 && !ViewCompat.canScrollVertically(target, -1)) {
            int consumedDy = dy;
            if (Math.abs(dy) > getScrollY())
                consumedDy = -getScrollY();
            scrollBy(0, consumedDy);
            consumed[1] = consumedDy;
            if (scrollListener != null) {
                scrollListener.onScrolled(getScrollY());
            }
        } else if (nestedExpandEnabled && dy > 0) {
            // When nestedExpandEnabled is set, upward scrolls raise scrollY up to expandedHeight
            // first (expandedHeight 960, scrollY 900, dy 100 consumes 60; at the limit it consumes
            // 0). The child gets whatever is left.
            int consumedDy = dy;
            if (Math.abs(dy) > expandedHeight - getScrollY())
                consumedDy = expandedHeight - getScrollY();
            scrollBy(0, consumedDy);
            consumed[1] = consumedDy;
            if (scrollListener != null) {
                scrollListener.onScrolled(getScrollY());
            }
        }
        lastDy = dy;
        lastScrollTarget = target;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

}
