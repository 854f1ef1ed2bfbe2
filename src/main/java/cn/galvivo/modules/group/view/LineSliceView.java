/*
 * Draws a small horizontal slice bar: a grey rounded track of fixed 44dp by 4dp size, with a red
 * rounded segment on top whose left edge and length are fractions of the track width. Callers pass
 * both fractions through update, which stores them and requests a redraw, and onDraw reads them
 * fresh on every pass.
 */
package cn.galvivo.modules.group.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.galvivo.util.AppUtil;

public class LineSliceView extends View {
    public Context context;
    public Paint progressPaint;
    public Paint trackPaint;
    /**
     * Fraction of the track width covered by the red segment.
     */
    public float progress;
    /**
     * Fraction of the track width at which the red segment begins.
     */
    public float start;
    public RectF trackRect;
    public RectF progressRect;
    public LineSliceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineSliceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public final void initView() {
        progressPaint = new Paint();
        progressPaint.setColor(Color.parseColor("#F85256"));
        progressPaint.setAntiAlias(true);
        trackPaint = new Paint();
        trackPaint.setColor(Color.parseColor("#D8D8D8"));
        trackPaint.setAntiAlias(true);
        trackRect = new RectF(0,0,AppUtil.dp2px(44),AppUtil.dp2px(4));
        progressRect = new RectF(0,0,0,0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int radius = AppUtil.dp2px(2);
        int h = AppUtil.dp2px(4);
        // The track size comes from fixed dp values, not from the view's measured width or height.
        int w = AppUtil.dp2px(44);
        trackRect.left = 0;
        trackRect.top = 0;
        trackRect.right = w;
        trackRect.bottom = h;
        canvas.drawRoundRect(trackRect,radius,radius,trackPaint);
        // Example: with w = 132 px, progress 0.5 and start 0.25 give pw = 66 and ps = 33, so the
        // segment spans 33 to 99 px.
        int pw = Math.round(w * progress);
        float ps = w * start;
        progressRect.left = ps;
        progressRect.top = 0;
        progressRect.right = ps + pw;
        progressRect.bottom = h;
        canvas.drawRoundRect(progressRect,radius,radius, progressPaint);
    }


    public void update(float p, float s){
        progress = p;
        start = s;
        invalidate();
    }

}
