/*
 * A slider handle view that shows its drawable as its background and measures to exactly
 * thumbWidth wide and to the height its parent offers. It answers touch tests over an area
 * enlarged by 15 dp on every side, and isPressed reports only the value last passed to setPressed.
 */
package cn.galvivo.modules.short_video_record.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

public class ThumbView extends View {
    public Drawable thumbDrawable;
    public int thumbWidth;
    public final int touchPadding;
    public boolean pressed;

    public ThumbView(Context context, int width, Drawable thumbDrawable) {
        super(context);
        thumbWidth = width;
        this.thumbDrawable = thumbDrawable;
        touchPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                15, context.getResources().getDisplayMetrics());
        setBackground(this.thumbDrawable);
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public void setThumbDrawable(Drawable thumbDrawable) {
        this.thumbDrawable = thumbDrawable;
        setBackground(thumbDrawable);
    }

    public boolean hitTest(int x, int y) {
        Rect rect = new Rect();
        getHitRect(rect);
        // The hit rect is in parent coordinates; left 100 and right 130 at density 3 widen to
        // 55..175.
        rect.left -= touchPadding;
        rect.right += touchPadding;
        rect.top -= touchPadding;
        rect.bottom += touchPadding;
        return rect.contains(x, y);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width ignores the parent's spec, and the drawable bounds then follow the measured
        // size.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(thumbWidth, MeasureSpec.EXACTLY);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        thumbDrawable.setBounds(0, 0, thumbWidth, getMeasuredHeight());
    }

    @Override
    public boolean isPressed() {
        return pressed;
    }

    @Override
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
}
