/*
 * Lets a view be dragged vertically by touch, then either dismissed or sprung back on release.
 * ACTION_DOWN records the finger position and the view's bounds, and ACTION_MOVE shifts the view
 * through moveView. ACTION_UP compares the downward drag with a third of the view height, then
 * either calls DismissListener or animates the view back in 80-pixel steps.
 */
package app.policy;

import android.view.MotionEvent;
import android.view.View;

public class DragTouchListener implements View.OnTouchListener {
    public View view;
    public int lastY;
    public int startY;
    public int top;
    public int bottom;
    public int threshold;
    public DismissListener listener;

    public DragTouchListener(DismissListener l, View v) {
        listener = l;
        view = v;
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Moves the view by the finger delta since the last accepted event. A move that would lift the
     * top above its starting position is ignored and lastY stays put, so upward drags cannot pass
     * the origin.
     */
    public final void moveView(View v, MotionEvent event) {
        int y = (int) event.getRawY();
        int moveY = y - lastY;
        int top = view.getTop() + moveY;
        int bottom = view.getBottom() + moveY;
        if (top < this.top) {
            return;
        }
        v.layout(v.getLeft(), top, view.getRight(), bottom);
        lastY = y;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Requested on every event so that a scrolling parent cannot take over the gesture.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                lastY = (int) motionEvent.getRawY();
                startY = (int) motionEvent.getRawY();
                top = view.getTop();
                bottom = view.getBottom();
                // Example: a 300-pixel-tall view gets a 100-pixel dismiss threshold.
                threshold = (bottom - top) / 3;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                moveView(view, motionEvent);
                break;
            }
            case MotionEvent.ACTION_UP:
                if (view.getTop() - top > threshold) {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                } else {
                    // 逐步回弹到原位置
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Example: a 90-pixel drag that stays under the threshold first steps
                            // up 80 pixels to an offset of 10, then snaps to the original bounds
                            // 50 ms later.
                            if (view.getTop() - top < 80) {
                                view.layout(view.getLeft(), top, view.getRight(), bottom);
                                lastY = startY;
                            } else {
                                view.layout(view.getLeft(), view.getTop() - 80, view.getRight(), view.getBottom() - 80);
                                view.getHandler().postDelayed(this, 50);
                            }
                        }
                    };
                    view.getHandler().post(runnable);
                }
                break;
        }

        // Consumes every event so this view receives the whole gesture.
        return true;
    }
}
