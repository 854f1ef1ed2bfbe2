/*
 * Draws a fixed 20dp pie-style progress indicator: a translucent black disc with a white wedge
 * that grows clockwise from twelve o'clock. setProgress takes a percentage, and the next onDraw
 * uses it.
 */
package cn.galvivo.modules.short_film.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import cn.galvivo.util.AppUtil;

public class DownloadProgressCircleView extends View {

    public static final int backgroundColor = Color.parseColor("#B3000000");
    public static final int radius = AppUtil.dp2px(10);

    public Paint bgPaint;
    public Paint progressPaint;
    public int progress = 0;

    public DownloadProgressCircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        bgPaint = new Paint();
        bgPaint.setColor(backgroundColor);
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint();
        progressPaint.setColor(Color.WHITE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);
    }

    public void setProgress(int progress, ProgressCallback callback) {
        this.progress = progress;
        invalidate();
    }

    public interface ProgressCallback {

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Converts percent to degrees: 50 gives 180, and 100 fills the disc.
        int sweepAngle = (int) (progress * 3.6f);
        canvas.drawCircle(radius, radius, radius, bgPaint);
        canvas.drawArc(0, 0, radius * 2, radius * 2, -90, sweepAngle, true, progressPaint);
        // Progress is reset after each draw, so a redraw with no new setProgress call shows only
        // the background disc.
        progress = 0;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is always 2 * radius square, whatever the parent asks for.
        setMeasuredDimension(radius * 2, radius * 2);
    }
}
