/*
 * Tells one listener each time a vertical scroll is held at its end while the offset is above
 * zero, which is the bottom of the content, not the top.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when a scroll runs past its end.
 */
public class OverListenScrollView extends ScrollView {

    public interface OnOverScrolledListener {
        void onOverScrolled();
    }

    private OnOverScrolledListener listener;

    public OverListenScrollView(Context context) {
        super(context);
    }

    public OverListenScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOverScrolledListener(OnOverScrolledListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // A clamp at scrollY 0 is the top edge, so only a clamp past the top is reported. With no
        // guard here, one drag or fling can report more than once.
        if (clampedY && scrollY > 0 && listener != null) {
            listener.onOverScrolled();
        }
    }
}
