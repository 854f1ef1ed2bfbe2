// Stands in for RollingTextView (com.yy.mobile.rollingtextview, published outside Maven Central): a text
// view whose characters roll to the new text. Only the members the app calls; the new text is shown at
// once (no roll), the duration and the character orders are kept.
package com.yy.mobile.rollingtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RollingTextView extends TextView {
    private long animationDuration = 750;
    private final List<CharSequence> charOrders = new ArrayList<>();

    public RollingTextView(Context context) {
        super(context);
    }

    public RollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    /** The characters a position rolls through, in order. */
    public void addCharOrder(CharSequence order) {
        charOrders.add(order);
    }
}
