// Stands in for RatioLayout's RatioCardView (net.soulwolf.widget:ratiolayout, not on Maven Central): a plain
// FrameLayout; the ratio attributes are not read (the chat's note rows size it by its layout params).
package net.soulwolf.widget.ratiolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RatioCardView extends FrameLayout {
    public RatioCardView(Context context) {
        super(context);
    }

    public RatioCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
