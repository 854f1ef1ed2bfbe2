/*
 * Lets a vertical list act as a pull-down handle for another view. Once setTarget has recorded the
 * target's resting edges, a downward drag made while the list's first item is fully visible moves
 * the target by re-laying it out, instead of scrolling the list. Each MOVE re-decides dragMode in
 * handleScrollState. While dragging, dragByTouch shifts the target by the raw-y change since
 * lastRawY. On UP, a drag past a third of the target's height calls onDismiss, and a shorter one
 * steps the target back. DOWN asks the parent not to intercept touches, and UP gives that back.
 */
package cn.galvivo.modules.main.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.util.LogUtil;

public class NestRecyclerView extends RecyclerView {

    /**
     * Recomputed on every MOVE. When true, MOVE events drag the target instead of scrolling the
     * list.
     */
    public boolean dragMode = false;
    /**
     * startTop and bottomY are the target's resting edges. A drag never places the target above
     * startTop, and the return animation snaps back to these edges.
     */
    public int startTop;
    public int bottomY;
    public int dragLimit;
    /**
     * The screen y that the next drag delta is measured from. It is set on DOWN, advanced only
     * when dragByTouch moves the target, and reset to 0 when the target snaps home.
     */
    public int lastRawY;
    public int lastPosition;//第一个完整可见的位置

    public View targetView;
    public OnDragFinishListener dragFinishListener;

    public NestRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnDragFinishListener {
        void onDismiss();

    }

    public void setTarget(View targetView, OnDragFinishListener listener) {
        this.targetView = targetView;
        // The edges are read at call time, so call this after the target has been laid out. For
        // example, top 200 and bottom 1100 give dragLimit (1100 - 200) / 3 = 300.
        startTop = this.targetView.getTop();
        bottomY = this.targetView.getBottom();
        dragLimit = (bottomY - startTop) / 3;
        dragFinishListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
                if (dragMode && targetView != null) {
                    //松手后的操作
                    int changeHeight = targetView.getTop() - startTop;
                    LogUtil.log("NestRecyclerView", "mTargetView.getTop() = " + targetView.getTop());
                    LogUtil.log("NestRecyclerView", "changeHeight = " + changeHeight);
                    LogUtil.log("NestRecyclerView", "mLimit = " + dragLimit);
                    if (changeHeight > dragLimit) {
                        if (dragFinishListener != null) {
                            dragFinishListener.onDismiss();
                        }
                    } else {
                        // Each run moves the target up 80 px and reposts itself 50 ms later, until
                        // the target is less than 80 px below startTop, then snaps it home. From
                        // 250 px the steps are 170, 90, 10 and then the snap, about 150 ms in all.
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (targetView.getTop() - startTop < 80) {//回到原位
                                    targetView.layout(targetView.getLeft(), startTop, targetView.getRight(), bottomY);
                                    lastRawY = 0;
                                } else {
                                    targetView.layout(targetView.getLeft(), targetView.getTop() - 80, targetView.getRight(), targetView.getBottom() - 80);
                                    targetView.getHandler().postDelayed(this, 50);
                                }
                            }
                        };
                        targetView.getHandler().post(runnable);
                    }
                }
                // Runs on every UP, dragged or not, and hands interception back to the parent that
                // DOWN blocked.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_DOWN:
                lastRawY = (int) e.getRawY();
                // Blocking the parent's interception lets the MOVE events of this gesture reach
                // this list, so they can drive a drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int nowY = (int) e.getRawY();
                handleScrollState(nowY);
                if (dragMode && targetView != null) {
                    //拖动目标视图
                    dragByTouch(targetView, e);
                    // Returning true consumes the event, so the list does not scroll while the
                    // target is dragged.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * Drag mode turns on only when position 0 is fully visible and the check below fails. That
     * happens when the target is already below startTop, or when the list cannot scroll up and the
     * finger is below lastRawY. With DOWN at 500, a MOVE to 520 drags the target and a MOVE to 480
     * does not.
     */
    public final void handleScrollState(int nowY) {
        dragMode = false;
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // An empty list yields NO_POSITION (-1), which keeps drag mode off.
            lastPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition(); //第一个完整的item
        }
        LogUtil.log("NestRecyclerView", "onScrollStateChanged");
        if (lastPosition == 0) {//第一个条目显示
            LogUtil.log("NestRecyclerView", "触顶了");
            LogUtil.log("NestRecyclerView", "canScrollVertically(1) " + canScrollVertically(1));
            LogUtil.log("NestRecyclerView", "canScrollVertically(-1) " + canScrollVertically(-1));
            LogUtil.log("NestRecyclerView", "nowY > mLastRawY " + (nowY > lastRawY));
            if (targetView.getTop() <= startTop && (canScrollVertically(-1) || nowY <= lastRawY)) {
                LogUtil.log("NestRecyclerView", "向上滑动");
            } else{
                LogUtil.log("NestRecyclerView", "不能向下滑动");
                dragMode = true;
            }
        }
    }

    /**
     * Shifts both edges by the raw-y change. For example, lastRawY 500 with the finger at 540
     * moves the target down 40 px.
     */
    public final void dragByTouch(View target, MotionEvent e) {
        int nowY = (int) e.getRawY();
        int dY = nowY - lastRawY;
        LogUtil.log("NestRecyclerView", "dragByTouch delta = " + dY);
        int newTop = target.getTop() + dY;
        int newBottom = target.getBottom() + dY;
        // A move that would lift the target above startTop is dropped without advancing lastRawY,
        // so the next delta is still measured from the last accepted point.
        if (newTop < startTop) {
            return;
        }
        target.layout(target.getLeft(), newTop, target.getRight(), newBottom);
        lastRawY = nowY;
    }

}
