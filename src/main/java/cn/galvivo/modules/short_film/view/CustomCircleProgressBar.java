/*
 * Draws a circular progress ring made of a full background circle and a round-capped arc. The arc
 * sweeps progress/maxProgress of 360 degrees. Its look comes from the CustomCircleProgressBar
 * styleable at construction. onMeasure sizes the view to the ring unless the parent fixes the
 * size, onSizeChanged places the arc rectangle, and onDraw uses both. updateProgress and
 * getProgress lock on the view, and onDraw takes the same lock only to read the two progress
 * values, so updates may come from any thread.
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

public class CustomCircleProgressBar extends View {

    public int progressColor;
    public float radius;
    public int backgroundColor;
    public float strokeWidth;
    public float maxProgress;
    public float progress;
    /**
     * Start-position code that DirectionEnum maps to an angle: 0 left, 1 top, 2 right, 3 bottom,
     * and any other value falls back to right.
     */
    public int direction;

    public Paint paint;
    /**
     * Serves as both x and y of the circle's centre but comes from the width alone, so the ring is
     * centred only in a square view.
     */
    public int center;
    public RectF arcRect;


    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        //get attributes from xml

        final Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.CustomCircleProgressBar, defStyleAttr, 0);

        // Each attribute is read by its position in the styleable array, with an inline default
        // used when the XML leaves it unset.
        radius = typedArray.getDimension(4, AppUtil.dp2px(30));
        progressColor = typedArray.getColor(3, 0xfff55a45);
        backgroundColor = typedArray.getColor(1, 0xffececec);
        strokeWidth = typedArray.getDimension(6, AppUtil.dp2px(5));
        progress = typedArray.getFloat(5, 0f);
        maxProgress = typedArray.getFloat(2, 100f);
        direction = typedArray.getInt(0, 1);

        typedArray.recycle();

        paint = new Paint();
        arcRect = new RectF();
    }

    /**
     * Sets the maximum and the progress together and schedules a redraw through postInvalidate,
     * which may be called off the UI thread. The maximum is stored before progress is checked, so
     * a negative progress throws but the new maximum is kept.
     */
    public synchronized void updateProgress(long maxProgress, long progress) {
        if (maxProgress < 0) {
            throw new IllegalArgumentException("maxProgress should not be less than 0");
        }
        this.maxProgress = maxProgress;
        if (progress < 0) {
            throw new IllegalArgumentException("progress should not be less than 0");
        }

        // Progress is clamped to the maximum, so updateProgress(100, 150) stores 100 and draws a
        // full ring.
        this.progress = progress > maxProgress ? maxProgress : progress;

        postInvalidate();
    }

    public synchronized float getProgress() {
        return progress;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //draw background
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);

        // The stroke is centred on radius, so half the stroke width lies outside the circle; the
        // extra strokeWidth added in onMeasure leaves room for it.
        canvas.drawCircle(center, center, radius, paint);

        //draw Progress arc
        paint.setColor(progressColor);
        paint.setStrokeCap(Paint.Cap.ROUND);

        float sweep;
        // Reads both values under the lock so that a concurrent updateProgress cannot change one
        // between the two reads. For example, 25 of 100 gives a 90 degree sweep.
        synchronized (this) {
            sweep = progress / maxProgress * 360;
        }
        // Android angles run clockwise from three o'clock, so the default direction 1 (270
        // degrees) starts at twelve, and 25% ends at three o'clock.
        canvas.drawArc(arcRect, DirectionEnum.getDegree(direction), sweep, false, paint);


    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthDesired;
        // Unless the parent forces a size, the view asks for the diameter plus one stroke width: a
        // 30dp radius and a 5dp stroke give 65dp.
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

        // The arc rectangle is built from radius, not from the view size, so the arc lines up with
        // the background circle drawn in onDraw.
        arcRect.set(center - radius, center - radius, center + radius, center + radius);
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

        /**
         * getDirection falls back to RIGHT for unknown codes, so an unmatched value yields 0
         * degrees instead of reaching the null branch.
         */
        public static float getDegree(int direction) {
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
