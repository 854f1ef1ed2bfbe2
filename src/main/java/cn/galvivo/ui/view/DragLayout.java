/*
 * Lets the user drag this layout around by calling layout() on itself on each move, keeping it
 * within the screen width and a height of 9/16 of that width. Each move also stores the new
 * corners in leftPosition, which callers read through the getter. dragState is 1 from press
 * through moves and 0 after release or cancel.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import cn.galvivo.application.MyApplication;
import cn.galvivo.server.bean.film.Position;

public class DragLayout extends RelativeLayout {

    /**
     * Holds valueOn while a finger is down and moving, and valueOff otherwise.
     */
    public int dragState;

    public int touchX = 0;
    public int touchY = 0;
    public int lastX = 0;
    public int lastY = 0;
    public int action;

    public final int valueOn = 1;
    public final int valueOff = 0;
    public Position leftPosition;

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Position getLeftPosition() {
        return leftPosition;
    }

    public void setLeftPosition(Position leftPosition) {
        this.leftPosition = leftPosition;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        action = event.getAction();
        touchX = (int) event.getX();
        touchY = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:                 //按下
                dragState = valueOn;
                lastX = touchX;
                lastY = touchY;
                break;


            case MotionEvent.ACTION_UP: // 放开手
                dragState = valueOff; // 置标志位0,控件不能拖动
                break;

            case MotionEvent.ACTION_CANCEL: // 取消
                dragState = valueOff; // 置标志位0,控件不能拖动
                break;

            case MotionEvent.ACTION_MOVE:                 //滑动的时候
                dragState = valueOn;
                int cx = touchX - lastX;
                int cy = touchY - lastY;

                int nowtop = DragLayout.this.getTop();
                int nowleft = DragLayout.this.getLeft();
                if (!(cx == 0 && cy == 0)) {
                    int screenWidth = MyApplication.getScreenSize().width();
                    // Vertical limit is a 16:9 area based on screen width: 1080px wide gives (int)
                    // 607.5 = 607.
                    int screenHeigth = (int) (screenWidth * 9.0 / 16);
                    int left = nowleft + cx;
                    int top = nowtop + cy;
                    int right = left + DragLayout.this.getWidth();
                    int bottom = top + DragLayout.this.getHeight();
                    // Left and top are clamped first, then right and bottom. So for a view wider
                    // than screenWidth the right clamp wins and left ends up negative.
                    if (left < 0) {
                        left = 0;
                        right = DragLayout.this.getWidth();
                    }
                    if (top < 0) {
                        top = 0;
                        bottom = DragLayout.this.getHeight();
                    }
                    if (right > screenWidth) {
                        right = screenWidth;
                        left = screenWidth - DragLayout.this.getWidth();
                    }
                    if (bottom > screenHeigth) {
                        bottom = screenHeigth;
                        top = screenHeigth - DragLayout.this.getHeight();
                    }
                    // Corner coordinates are passed as x, y pairs in the order top-left,
                    // top-right, bottom-left, bottom-right.
                    leftPosition = new Position((float) left, (float) top, (float) right, (float) top,
                            (float) left, (float) bottom, (float) right, (float) bottom);
                    // Moves the view directly, without changing its layout params.
                    DragLayout.this.layout(left, top, right, bottom);
                }
                // touchX - cx equals the previous lastX, so the anchor stays at the press point.
                // Event coordinates are relative to this view, which has just moved by the same
                // delta, so the finger returns to that point.
                lastX = touchX - cx;
                lastY = touchY - cy;
                break;

        }
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }
}
