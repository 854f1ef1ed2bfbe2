/*
 * A slider thumb that uses its drawable as its background. Its width is fixed by thumbWidth, and
 * its height comes from whatever the parent offers. Hit-testing enlarges its bounds by a 15dp
 * margin on every side. The pressed state is kept in a plain field.
 */
package cn.galvivo.module_publish.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

/**
 * 拖动进度条
 */
public class ThumbView extends View {
    public Drawable thumbDrawable;
    public int thumbWidth; // 滑块的宽度
    public boolean pressed;
    /**
     * 15dp converted to pixels once, at construction; at density 2.0 this is 30px.
     */
    public final int touchPadding; // 触摸事件的外扩范围

    public ThumbView(Context context, int thumbWidth, Drawable thumbDrawable) {
        super(context);
        this.thumbWidth = thumbWidth;
        this.thumbDrawable = thumbDrawable;
        this.touchPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        setBackground(thumbDrawable);
    }

    /**
     * Only stores the value; the new width takes effect at the next measure pass, because nothing
     * here requests layout.
     */
    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public void setThumbDrawable(Drawable thumbDrawable) {
        this.thumbDrawable = thumbDrawable;
        setBackground(thumbDrawable);
    }

    /**
     * x and y are in the parent's coordinates, as getHitRect reports bounds there; a hit rect of
     * (100,0,140,80) with 30px padding accepts x from 70 to 170.
     */
    public boolean isTouchInside(int x, int y) {
        Rect rect = new Rect();
        getHitRect(rect);
        rect.left -= touchPadding;
        rect.right += touchPadding;
        rect.top -= touchPadding;
        rect.bottom += touchPadding;
        return rect.contains(x, y);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Only the field changes, so View's drawable state is not refreshed by this call.
        this.pressed = pressed;
    }

    @Override
    public boolean isPressed() {
        return pressed;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is forced to thumbWidth, and the height spec's size is kept whatever its mode; the
        // drawable bounds then follow the measured height.
        super.onMeasure(MeasureSpec.makeMeasureSpec(thumbWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
        thumbDrawable.setBounds(0, 0, thumbWidth, getMeasuredHeight());
    }

}
