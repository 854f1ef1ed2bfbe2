/*
 * Draws a circular progress indicator in three layers: a stroked background ring, a thin outline
 * just outside it, and a coloured arc that starts at the top and sweeps clockwise by sweepAngle
 * degrees. setAngle stores the sweep and calls invalidate. onDraw then repaints the three layers
 * in that order, so the arc ends up on top.
 */
package cn.galvivo.modules.live_trtc.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import cn.galvivo.util.AppUtil;

/**
 * 热度的进度条
 */

public class HotProgressView extends View {


    public Paint bgPaint;
    public Paint progressPaint;
    public Paint ringPaint;

    public int strokeWidth = AppUtil.dp2px(6);
    public int radius = AppUtil.dp2px(26);
    /**
     * Degrees drawn by drawProgressArc: 0 draws no arc and 360 draws a full circle.
     */
    public int sweepAngle = 0;

    public HotProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public final void initPaints() {
        bgPaint = new Paint();
        progressPaint = new Paint();
        ringPaint = new Paint();

        bgPaint.setColor(Color.parseColor("#4d10092B"));
        progressPaint.setColor(Color.parseColor("#FF4FDE"));
        ringPaint.setColor(Color.parseColor("#6652E3FF"));

        bgPaint.setAntiAlias(true);
        progressPaint.setAntiAlias(true);
        ringPaint.setAntiAlias(true);

        bgPaint.setStyle(Paint.Style.FILL);
        progressPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = width / 2;
        drawBackgroundRing(canvas, centerX, centerY);
        // The outline is 2 px wide. Its radius, radius + strokeWidth/2 with integer division, puts
        // it on the outer edge of the background ring's stroke.
        ringPaint.setStrokeWidth(2);
        canvas.drawCircle(centerX, centerY, radius + strokeWidth/2, ringPaint);
        drawProgressArc(canvas, centerX, centerY);
    }

    /**
     * 画背景环
     */
    public final void drawBackgroundRing(Canvas canvas, int centerX, int centerY) {
        // The style is switched to STROKE here on every draw, which overrides the FILL set in
        // initPaints.
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(centerX, centerY, radius, bgPaint);
    }

    /**
     * 画进度条
     */
    public final void drawProgressArc(Canvas canvas, int centerX, int centerY) {
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        RectF rect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // A start angle of -90 begins the arc at the top of the circle, and positive sweeps run
        // clockwise.
        canvas.drawArc(rect, -90, sweepAngle, false, progressPaint);
    }


    public void setAngle(int angle) {
        // Whole turns collapse to the remainder, except that an exact non-zero multiple of 360
        // keeps a full ring: 370 gives 10, 720 gives 360, and 0 gives 0.
        int mod = angle / 360;
        sweepAngle = angle % 360;
        if (mod > 0 && sweepAngle == 0) {
            sweepAngle = 360;
        }
        invalidate();
    }
}
