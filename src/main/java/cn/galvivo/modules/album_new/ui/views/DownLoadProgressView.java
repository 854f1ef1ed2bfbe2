/*
 * Runs a ValueAnimator that sweeps angle from 0 to 360 once per second without end. Each frame
 * stores the value and invalidates the view, and onDraw paints a 270-degree white stroked arc
 * rotated by that angle. startAnimation, stopAnimation and detaching from the window all go
 * through stopAnimation, so at most one animator drives the view.
 */
package cn.galvivo.modules.album_new.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The spinning ring a template, font or background item shows while its files download:
 * startAnimation turns it, stopAnimation stops it.
 */
public class DownLoadProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    private float angle;

    public DownLoadProgressView(Context context) {
        this(context, null);
    }

    public DownLoadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4);
    }

    public void startAnimation() {
        // Cancels any earlier animator first, so calling start twice cannot leave two animators
        // invalidating the view.
        stopAnimation();
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            // Clearing the reference lets stopAnimation run again with nothing to do.
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, the INFINITE animator would keep invalidating a view that is off the
        // window.
        stopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so insetting by its width keeps it from being
        // clipped; a 100x100 view gets an oval from 4,4 to 96,96.
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Canvas angles start at 3 o'clock, so -90 puts angle 0 at 12 o'clock; with angle 90 the
        // arc runs from 3 o'clock round to 12, leaving a 90-degree gap that turns.
        canvas.drawArc(oval, angle - 90, 270, false, paint);
    }
}
