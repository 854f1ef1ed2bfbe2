/*
 * Draws a circular progress indicator: a full ring in insideColor, with an arc in outsideColor on
 * top whose sweep is progress/maxProgress of 360 degrees, starting at the angle given by the
 * direction attribute. All styling and the initial progress come from XML attributes read once in
 * the constructor. When not given an exact size, onMeasure sizes the view to fit the ring, and
 * onSizeChanged fixes the centre and arc bounds that onDraw uses.
 */
package cn.galvivo.module_publish.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.galvivo.R;

import app.util2.DisplayUtils;

public class CustomCircleProgressBar extends View {

    public int insideColor;
    public Paint paint;
    public float outsideRadius;
    public float progressWidth;
    public float progress;
    public float maxProgress;
    public int outsideColor;
    public int center;
    public int direction;

    public RectF arcRect;

    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Missing attributes fall back to defaults: radius 30dp, stroke 5dp, progress 0 of 100 and
     * direction 1 (TOP). The TypedArray is recycled before the paint and rect are created.
     */
    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CustomCircleProgressBar, defStyleAttr, 0);

        outsideRadius = a.getDimension(R.styleable.CustomCircleProgressBar_circle_outside_radius, DisplayUtils.dpToPx(30));
        outsideColor = a.getColor(R.styleable.CustomCircleProgressBar_circle_outside_color, 0xfff55a45);
        insideColor = a.getColor(R.styleable.CustomCircleProgressBar_circle_inside_color, 0xffECECEC);
        progressWidth = a.getDimension(R.styleable.CustomCircleProgressBar_circle_progress_width, DisplayUtils.dpToPx(5));

        progress = a.getFloat(R.styleable.CustomCircleProgressBar_circle_progress, 0);
        maxProgress = a.getFloat(R.styleable.CustomCircleProgressBar_circle_max_progress, 100);

        direction = a.getInt(R.styleable.CustomCircleProgressBar_circle_direction, 1);

        a.recycle();

        paint = new Paint();
        arcRect = new RectF();
    }


    public synchronized float getProgress() {
        return progress;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(insideColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressWidth);
        paint.setAntiAlias(true);
        // The ring and the arc both use center for x and y, and center is half the width, so they
        // sit in the vertical middle only when the view is square.
        canvas.drawCircle(center, center, outsideRadius, paint);

        //圆弧0度在最右边，顺时针绘制
        paint.setColor(outsideColor);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Sweep example: progress 25 of 100 gives 90 degrees; with direction 1 the arc runs from
        // 270 around to 0.
        canvas.drawArc(arcRect, DirectionEnum.getDegree(direction), progress / maxProgress * 360, false, paint);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mw1, mw2;
        int measuredWidth;
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        mw1 = measuredWidth;
        int mode = MeasureSpec.getMode(widthMeasureSpec);

        if (mode != MeasureSpec.EXACTLY) {
            // Without an exact size, each side becomes the diameter plus one stroke width, because
            // half the stroke lies outside the radius on each side. For example, a 30dp radius and
            // a 5dp stroke give 65dp.
            mw1 = (int) (outsideRadius * 2 + progressWidth);
        }

        measuredWidth = MeasureSpec.getSize(heightMeasureSpec);
        mw2 = measuredWidth;
        mode = MeasureSpec.getMode(heightMeasureSpec);

        if (mode != MeasureSpec.EXACTLY) {
            mw2 = (int) (outsideRadius * 2 + progressWidth);
        }

        setMeasuredDimension(mw1, mw2);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onSizeChanged runs after layout and before the next draw, so center and arcRect are set
        // by the time onDraw reads them.
        center = this.getWidth() / 2;
        arcRect.set(center - outsideRadius, center - outsideRadius, center + outsideRadius, center + outsideRadius);
    }

    /**
     * Maps the integer direction attribute to a start angle in canvas degrees.
     */
    public enum DirectionEnum {
        LEFT(0, 180), TOP(1, 270), RIGHT(2, 0), BOTTOM(3, 90);

        private final int direction;
        private final float degree;


        DirectionEnum(int direction, float degree) {
            this.direction = direction;
            this.degree = degree;
        }

        public boolean equalsDescription(int otherDirection) {
            return direction == otherDirection;
        }

        public float getDegree() {
            return degree;
        }

        public int getDirection() {
            return direction;
        }


        public static float getDegree(int direction) {
            DirectionEnum directionEnum = getDirection(direction);
            if (directionEnum == null) {
                return 0.0f;
            }
            return directionEnum.getDegree();
        }


        /**
         * Searches the values in order by code; any unknown code falls back to RIGHT, so
         * getDegree(int) returns 0 for it.
         */
        public static DirectionEnum getDirection(int direction) {
            for (DirectionEnum t : DirectionEnum.values()) {
                if (t.equalsDescription(direction)) {
                    return t;
                }
            }
            return RIGHT;
        }
    }


}
