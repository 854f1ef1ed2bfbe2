package cn.galvivo.ui.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The web view of the H5 tabs that sit in a pager: by its scroll mode it keeps the pager from
 * taking a sideways drag (2: the page scrolls sideways itself) or lets the pager have it (0).
 */
public class HoriScrollWebView extends DefaultWebView {
    private int scrollMode;

    public HoriScrollWebView(Context context) {
        super(context);
    }

    public HoriScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
    }

    /** True: the page scrolls sideways itself (scroll mode 2), so the pager around it leaves its swipes alone. */
    public void setAppHandleHorizontalScroll(boolean handle) {
        setScrollMode(handle ? 2 : 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollMode == 2 && event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }
}
