/*
 * Draws a semi-transparent dark mask over the whole view and then clears one rectangle to fully
 * transparent, leaving a highlighted hole. The rectangle is given at construction as left, top,
 * width and height in view pixels. Example: 20, 40, 100, 50 clears x 20 to 120 and y 40 to 90.
 */
package cn.galvivo.modules.main.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * 半透明遮罩，只在指定矩形区域内完全透明
 */
public class TransparentAreaView extends View {

    /**
     * Alpha 0x99 is 153 of 255, about 60% opaque black.
     */
    public static final int MASK_COLOR = Color.parseColor("#99000000");

    ///////用来画填充色和清除第一次的颜色///////
    public Paint fillPaint;
    public Paint clearPaint;

    ///////highLightRect属性///////
    public int left;
    public int top;
    public int width;
    public int height;

    public TransparentAreaView(Context context, int left, int top, int width, int height) {
        this(context, null, left, top, width, height);
    }

    public TransparentAreaView(Context context, AttributeSet attrs, int left, int top, int width, int height) {
        this(context, attrs, 0, left, top, width, height);
    }

    public TransparentAreaView(Context context, AttributeSet attrs, int defStyleAttr, int left, int top, int width, int height) {
        super(context, attrs, defStyleAttr);

        // Software layer keeps the CLEAR pass inside this view's own bitmap, so the hole shows
        // what lies beneath instead of black.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;

        initPaints();
    }

    public final void initPaints() {
        ///////填充图形///////
        fillPaint = new Paint();
        fillPaint.setColor(MASK_COLOR);
        fillPaint.setStyle(Paint.Style.FILL);

        ///////清除图形////////
        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ///////填充色/////////
        canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);

        ///////清除高亮区域/////////
        canvas.drawRect(left, top, left + width, top + height, clearPaint);
    }
}
