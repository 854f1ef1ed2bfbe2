/*
 * A text view that always reports itself as focused and ignores window and view focus loss.
 * Marquee scrolling therefore keeps running without real focus. It has only the attribute
 * constructors, so it is made from layout XML or with an AttributeSet.
 */
package cn.galvivo.modules.live_trtc.ui.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 跑马灯TextView
 * 此TextView可以直接当作普通的TextView使用
 */
public class MarqueeTextView extends AppCompatTextView {

    /**
     * 跑马灯需要焦点，始终视为已获得焦点
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Loss of window focus is not passed on, so the marquee is not stopped.
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    public void onFocusChanged(boolean focused, int direction,
                               Rect previouslyFocusedRect) {
        // Loss of view focus is dropped in the same way; only gaining focus reaches the
        // superclass.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
