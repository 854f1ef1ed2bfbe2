/*
 * Horizontal pill-shaped progress bar that draws a rounded background track and, on top of it, a
 * rounded fill whose width is the stored fraction of the view width. The fill uses a two-colour
 * gradient that runs from top to bottom. setProgress clamps and stores the fraction, then
 * invalidates. onDraw reads the current size and rebuilds the geometry and shader on every frame,
 * so a size change needs no extra call.
 */
package cn.galvivo.modules.live_trtc.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class DiamondProgressView extends View {

    public Context context;

    public Shader shader;

    public Paint bgPaint, progressPaint;

    public int[] gradientColors;

    /**
     * Reused across draws; onDraw only resets their bounds instead of allocating new rectangles
     * each frame.
     */
    public RectF bgRect = new RectF(), progressRect = new RectF();

    public int viewWidth, viewHeight, progressWidth;

    /**
     * Fraction of the width to fill, kept between 0 and 1 by setProgress.
     */
    private float progressFraction;

    public DiamondProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiamondProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        bgPaint = new Paint();
        progressPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#80000000"));
        gradientColors = new int[]{Color.parseColor("#fb937b"), Color.parseColor("#f55a45")};
        bgPaint.setAntiAlias(true);
        progressPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        progressPaint.setStyle(Paint.Style.FILL);
        // viewHeight is still 0 here, so this gradient spans zero height; onDraw rebuilds it with
        // the measured height.
        shader = new LinearGradient(0, 0, 0, viewHeight, gradientColors, null, Shader.TileMode.CLAMP);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();
        bgRect.set(0, 0, viewWidth, viewHeight);
        // progressWidth is recomputed from the stored fraction and the current width on every draw.
        progressWidth = (int) (progressFraction * viewWidth);
        progressRect.set(0, 0, progressWidth, viewHeight);
        // Both x coordinates are 0, so the gradient varies only vertically, from the first colour
        // at the top to the second at the bottom.
        shader = new LinearGradient(0, 0, 0, viewHeight, gradientColors, null, Shader.TileMode.CLAMP);
        progressPaint.setShader(shader);
        // A corner radius of half the height gives semicircular ends; the integer division rounds
        // down, so a height of 25 gives a radius of 12.
        canvas.drawRoundRect(bgRect, viewHeight / 2, viewHeight / 2, bgPaint);
        canvas.drawRoundRect(progressRect, viewHeight / 2, viewHeight / 2, progressPaint);
    }

    public void setProgress(float progress) {
        // Example: 1.5 becomes 1 and -0.2 becomes 0; NaN fails both comparisons and is stored, and
        // the int cast in onDraw then gives a width of 0.
        if (progress > 1) progress = 1;
        else if (progress < 0) progress = 0;
        progressFraction = progress;
        progressWidth = (int) (progress * viewWidth);
        invalidate();
    }
}
