/*
 * Draws a rounded horizontal progress bar: a light grey full-width track, a red fill proportional
 * to progress over total, and thin pale dividers that split the fill into one segment per
 * completed step. Callers drive it only through setProgress, which stores both values and requests
 * a redraw.
 */
package cn.galvivo.modules.main.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.galvivo.util.AppUtil;

public class NewUserTaskProgressView extends View {
    private Context context;
    private Paint paint;
    private int total;
    private int progress;

    public NewUserTaskProgressView(Context context) {
        super(context);
        init(context);
    }

    public NewUserTaskProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewUserTaskProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The same 2dp corner radius is used for both the track and the fill.
        float roundSize = AppUtil.dp2px(2);

        RectF bgRect = new RectF(0, 0, width, height);
        paint.setColor(Color.parseColor("#f2f2f2"));
        canvas.drawRoundRect(bgRect, roundSize, roundSize, paint);

        // While total is zero or less only the track is drawn, which also keeps the next line from
        // dividing by total.
        if (total > 0) {
            // Example: width 300, total 5 and progress 3 give a fill 180 wide.
            float progressWidth = width * 1.0f * progress / total;
            paint.setColor(Color.parseColor("#f55a45"));
            RectF bgRect1 = new RectF(0, 0, progressWidth, height);
            canvas.drawRoundRect(bgRect1, roundSize, roundSize, paint);

            if (progressWidth > 0) {
                // progressWidth is above zero only when progress is, so this never divides by
                // zero. In the example each segment is 60 wide, and 1dp dividers start at 60 and
                // 120, so progress 3 gives two dividers.
                float segmentWidth = progressWidth / progress;
                for (int i = 1; i < progress; i++) {
                    paint.setColor(Color.parseColor("#ffbab1"));
                    RectF bgRect2 = new RectF(segmentWidth * i, 0, segmentWidth * i + AppUtil.dp2px(1), height);
                    canvas.drawRect(bgRect2, paint);
                }
            }
        }
    }

    private void init(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);// 消除锯齿
        paint.setStyle(Paint.Style.FILL);
    }

    public void setProgress(int total, int progress) {
        this.total = total;
        this.progress = progress;
        invalidate();
    }
}
