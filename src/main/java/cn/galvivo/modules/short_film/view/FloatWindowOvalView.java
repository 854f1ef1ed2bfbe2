/*
 * Draws a circular progress ring on a filled dark disc: a gray background ring and a round-capped
 * arc that sweeps progress/maxProgress of 360 degrees. It reads the CustomCircleProgressBar
 * styleable, so it takes the same XML attributes but has a smaller default radius. onMeasure sizes
 * the view to the ring unless the parent fixes the size, onSizeChanged places the arc rectangle,
 * and onDraw uses both. Progress changes lock on the view, so they may come from any thread.
 */
package cn.galvivo.modules.short_film.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.galvivo.R;
import cn.galvivo.util.AppUtil;

public class FloatWindowOvalView extends View {

    public int progressColor;
    public float radius;
    public int backgroundColor;
    public float strokeWidth;
    public float maxProgress;
    public float progress;
    /**
     * Start-position code: 0 left, 1 top, 2 right, 3 bottom; any other value falls back to right.
     */
    public int direction;

    public Paint paint;
    /**
     * Serves as both x and y of the centre but comes from the width alone, so the ring is centred
     * only in a square view.
     */
    public int center;
    public RectF arcRect;

    public FloatWindowOvalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatWindowOvalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        //get attributes from xml

        final Resources.Theme theme = context.getTheme();
        // Uses the same styleable and indices as CustomCircleProgressBar. Here the radius defaults
        // to 18dp, the background to gray, and the maximum is read as an int.
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.CustomCircleProgressBar, defStyleAttr, 0);

        radius = typedArray.getDimension(4, AppUtil.dp2px(18));
        progressColor = typedArray.getColor(3, 0xfff55a45);
        backgroundColor = typedArray.getColor(1, 0xff7f7f7f);
        strokeWidth = typedArray.getDimension(6, AppUtil.dp2px(5));
        progress = typedArray.getFloat(5, 0f);
        maxProgress = typedArray.getInt(2, 100);
        direction = typedArray.getInt(0, 1);

        typedArray.recycle();

        paint = new Paint();
        arcRect = new RectF();
    }

    /**
     * Stores the maximum before progress is checked, so a negative progress throws but the new
     * maximum is kept. postInvalidate lets any thread call this method.
     */
    public synchronized void updateProgress(long maxProgress, long progress) {
        if (maxProgress < 0) {
            throw new IllegalArgumentException("maxProgress should not be less than 0");
        }
        this.maxProgress = maxProgress;
        if (progress < 0) {
            throw new IllegalArgumentException("progress should not be less than 0");
        }

        // Progress is clamped, so updateProgress(100, 130) draws a full ring.
        this.progress = progress > maxProgress ? maxProgress : progress;

        postInvalidate();
    }

    public synchronized float getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(0xff4c4c4c);
        paint.setStyle(Paint.Style.FILL);
        // The disc is filled first so that the rings are drawn on top of it. The stroke then
        // straddles the disc's edge by half its width.
        canvas.drawCircle(center, center, radius, paint);
        //draw background
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);

        canvas.drawCircle(center, center, radius, paint);

        //draw Progress arc
        paint.setColor(progressColor);
        paint.setStrokeCap(Paint.Cap.ROUND);

        float sweep;
        synchronized (this) {
            // Reads both values under the lock so that an update is never seen half-applied; 30 of
            // 120 sweeps 90 degrees.
            sweep = progress / maxProgress * 360;
        }
        // Angles run clockwise from three o'clock, so the default direction 1 (270 degrees) starts
        // at twelve.
        canvas.drawArc(arcRect, DirectionEnum.getDegree(direction), sweep, false, paint);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthDesired;
        // Unless the parent forces a size, the view asks for the diameter plus one stroke width,
        // so the outer half of the stroke fits: an 18dp radius and a 5dp stroke give 41dp.
        if (widthMode == MeasureSpec.EXACTLY) {
            widthDesired = widthSize;
        } else {
            widthDesired = (int) (2 * radius + strokeWidth);
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightDesired;
        if (heightMode == MeasureSpec.EXACTLY) {
            heightDesired = heightSize;
        } else {
            heightDesired = (int) (2 * radius + strokeWidth);
        }

        setMeasuredDimension(widthDesired, heightDesired);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        center = getWidth() / 2;

        // The arc rectangle is built from radius, not from the view size, so the arc follows the
        // circles drawn in onDraw.
        arcRect.set(center - radius, center - radius, center + radius, center + radius);
    }

    /**
     * Treats the value as a percentage by fixing the maximum at 100: 40 draws 144 degrees, and 150
     * is clamped to a full ring.
     */
    public synchronized void setProgress(long progress) {
        updateProgress(100,progress);
    }

    public enum DirectionEnum {
        LEFT(0, 180), //左
        TOP(1, 270),
        RIGHT(2, 0), //右
        BOTTOM(3, 90);
        private final int direction;
        private final float degree;

        DirectionEnum(int direction, float degree) {
            this.direction = direction;
            this.degree = degree;
        }

        public boolean equalsDescription(int other) {
            return this.direction == other;
        }

        public float getDegree() {
            return degree;
        }

        public int getDirection() {
            return direction;
        }

        public static float getDegree(int direction) {
            // getDirection never returns null and falls back to RIGHT, so an unknown code gives 0
            // degrees.
            DirectionEnum directionEnum = getDirection(direction);
            return directionEnum == null ? 0f : directionEnum.getDegree();
        }

        public static DirectionEnum getDirection(int direction) {
            for (DirectionEnum anEnum : values()) {
                if (anEnum.equalsDescription(direction)) {
                    return anEnum;
                }
            }
            return RIGHT;
        }
    }
}
