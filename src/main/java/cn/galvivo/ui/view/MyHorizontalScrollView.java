package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that tells its listener, when a drag ends, where it stands and where the
 * drag began (PostHeaderView snaps its two pages on it).
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollListener {
        void onScroll(int currentX, int lastPosition);
    }

    private OnScrollListener listener;
    private int downX;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = getScrollX();
        }
        boolean handled = super.onTouchEvent(ev);
        if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onScroll(getScrollX(), downX);
        }
        return handled;
    }
}
