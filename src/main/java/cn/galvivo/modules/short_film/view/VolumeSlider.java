/*
 * Fixed-size horizontal slider that draws a 0–100 progress track with a ring thumb and a
 * percentage label, and sets progress from where the user touches. onTouchEvent maps the touch x
 * onto the track and invalidates, and onDraw turns progress back into a thumb position.
 */
package cn.galvivo.modules.short_film.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import cn.galvivo.util.AppUtil;

public class VolumeSlider extends View {

    public Paint trackPaint;
    public Paint arcPaint;
    public Paint textPaint;

    public RectF thumbRect;

    public static final int HEIGHT = AppUtil.dp2px(50);
    public static final int TRACK_WIDTH = AppUtil.dp2px(180);
    public static final int THUMB_RADIUS = AppUtil.dp2px(7);
    public static final int DOT_RADIUS = AppUtil.dp2px(5);
    public static final int PADDING = AppUtil.dp2px(20);

    /**
     * Stays within 0–100 when set by touch; setProgress stores its argument as given.
     */
    public int progress = 30;

    public interface ProgressListener {

    }

    public VolumeSlider(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeSlider(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint = new Paint();
        trackPaint.setColor(Color.WHITE);
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setStrokeWidth(6);

        arcPaint = new Paint();
        arcPaint.setColor(Color.WHITE);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(AppUtil.dp2px(4));

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(40);

        thumbRect = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Multiplies before dividing so integer math keeps precision; for example, with a 540 px
        // TRACK_WIDTH, progress 30 gives 162 px, so the thumb centre is at 162 + PADDING.
        int progressLen = progress * TRACK_WIDTH / 100;
        trackPaint.setColor(getResources().getColor(2131100677));
        // The filled part, from the left padding edge to the thumb, uses a resource color; the
        // rest of the track is drawn white.
        canvas.drawLine(PADDING, HEIGHT / 2, progressLen + PADDING, HEIGHT / 2, trackPaint);

        trackPaint.setColor(Color.WHITE);
        canvas.drawLine(progressLen + PADDING, HEIGHT / 2, TRACK_WIDTH + PADDING, HEIGHT / 2, trackPaint);

        // The rect bounds a circle of THUMB_RADIUS around the thumb centre and is used for the
        // ring drawn after the filled dot.
        thumbRect.left = progressLen + PADDING - THUMB_RADIUS;
        thumbRect.top = HEIGHT / 2 - THUMB_RADIUS;
        thumbRect.right = progressLen + PADDING + THUMB_RADIUS;
        thumbRect.bottom = HEIGHT / 2 + THUMB_RADIUS;

        trackPaint.setColor(getResources().getColor(2131100677));
        canvas.drawCircle(progressLen + PADDING, HEIGHT / 2, DOT_RADIUS, trackPaint);
        canvas.drawArc(thumbRect, 0, 360, false, arcPaint);

        // The label is drawn above the thumb, offset left of its centre by dp2px(15).
        canvas.drawText(progress + "%", progressLen + PADDING - AppUtil.dp2px(15), HEIGHT / 2 - AppUtil.dp2px(12), textPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever size the parent asked for with the track plus padding on both sides.
        setMeasuredDimension(TRACK_WIDTH + PADDING * 2, HEIGHT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch action, down or move, lands here; x left of the track gives 0 and x right of
        // it gives 100, otherwise, for example, x = PADDING + 270 on a 540 px track gives 50.
        if (event.getX() < PADDING) {
            progress = 0;
        } else if (event.getX() > TRACK_WIDTH + PADDING) {
            progress = 100;
        } else {
            progress = (int) ((event.getX() - PADDING) * 100 / TRACK_WIDTH);
        }
        invalidate();
        return true;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressListener(ProgressListener listener) {

    }
}
