/*
 * A flat horizontal bar. The left part, sized by a percentage, is drawn in the progress color, and
 * the rest is drawn in the track color. Colors and the starting percentage come from XML
 * attributes, with fallback defaults. setProgress stores a new value and redraws the bar.
 */
package cn.galvivo.modules.main.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.galvivo.R;

public class CloudProgressBar extends View{
    private static final int DEFAULT_PROGRESS_COLOR = Color.parseColor("#FFCC00");
    private static final int DEFAULT_TRACK_COLOR = Color.parseColor("#E6E6E6");

    /**
     * A percentage. The value read from XML is clamped to 0–100.
     */
    private int progress = 0;
    private int progressColor = -1;
    private int trackColor= -1;

    private Paint progressPaint;
    private Paint trackPaint;
    private RectF progressRect;
    private RectF trackRect;


    public CloudProgressBar(Context context) {
        this(context,null);
    }

    public CloudProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CloudProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CloudProgressBar);
        // The indexes are positions within R.styleable.CloudProgressBar: 0 is the progress color,
        // 1 is the progress value, and 2 is the track color.
        progressColor = typedArray.getColor(0, DEFAULT_PROGRESS_COLOR);
        trackColor =  typedArray.getColor(2,DEFAULT_TRACK_COLOR);
        progress = typedArray.getInteger(1, 0);
        if (progress < 0) {
            progress = 0;
        }
        if (progress>100) {
            progress = 100;
        }

        // Recycled once all three values have been read, since the TypedArray must not be used
        // after this.
        typedArray.recycle();

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);

        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setAntiAlias(true);

        progressRect = new RectF();
        trackRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float tWidth = width;
        // 1f forces float math; with integers, progress/100 would be 0 for anything under 100. For
        // example, 40 on a 250 px view gives 40/100*250 = 100 px of progress color.
        float pWidth = progress*1f/100*tWidth;
        progressRect.set(0,0,pWidth,height);
        // The track starts where the progress ends, so the two rectangles fill the width without
        // overlap.
        trackRect.set(pWidth,0,tWidth,height);
        canvas.drawRect(progressRect,progressPaint);
        canvas.drawRect(trackRect, trackPaint);
    }

    /**
     * 设置当前进度(百分比,0~100)
     */
    public void setProgress(int progress) {
        // Stored as given; invalidate makes onDraw repaint with the new width.
        this.progress = progress;
        invalidate();
    }

}
