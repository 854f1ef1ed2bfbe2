/*
 * Draws a horizontal progress bar from two bitmaps and a white "N%" label that slides above it.
 * The dark track is drawn as a rounded rectangle. The fill bitmap is clipped to a rounded
 * rectangle whose right edge sits at progress percent of the width, and the indicator image ends
 * at that edge. All sizes are fixed in initView from the bitmap sizes and text metrics, and
 * onMeasure forces them. setProgress expects 0 to 100 and redraws; nothing clamps the value.
 */
package cn.galvivo.modules.short_film.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

public class CustomProgressView extends View {

    public int progress;
    public Paint textPaint;
    public int viewWidth;
    public int viewHeight;
    public RectF backgroundRect;
    public Bitmap progressBitmap;
    public RectF progressRect;
    public Path clipPath;
    public Bitmap indicatorBitmap;
    public float textSize;
    public float percentSize;
    public float offset;
    public float textHeight;
    /**
     * Top of the track and the fill: placed below the label and centred vertically on the
     * indicator image.
     */
    public int barTop;

    public CustomProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();


    }

    public final void initView() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        progressBitmap = BitmapFactory.decodeResource(getResources(), 2131233964);
        indicatorBitmap = BitmapFactory.decodeResource(getResources(), 2131233969);
        clipPath = new Path();

        // The number is drawn at 16dp and the percent sign at 10dp. The offset is -5dp and pulls
        // the indicator and the bar up towards the label.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        percentSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        offset = -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

        textPaint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textHeight = fontMetrics.bottom - fontMetrics.top;

        // The bitmap heights are ints, so their difference is halved with integer division before
        // the text height is added.
        barTop = (int) ((indicatorBitmap.getHeight() - progressBitmap.getHeight()) / 2 + textHeight + offset);

        viewHeight = indicatorBitmap.getHeight() + barTop;

        // The view width equals the fill bitmap's width, so the bitmap is drawn unscaled across
        // the whole bar.
        viewWidth = progressBitmap.getWidth();

        backgroundRect = new RectF(0, barTop, progressBitmap.getWidth(), progressBitmap.getHeight() + barTop);

        progressRect = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        textPaint.setColor(0xFFFFFFFF);

        //计算数字的位置 使用的数字大字体的尺寸
        textPaint.setTextSize(textSize);
        float textXPos = textPaint.measureText(String.valueOf(progress));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The full text height, from top to bottom, is used as the baseline y for both the number
        // and the percent sign.
        float textYPos = fontMetrics.bottom - fontMetrics.top;

        //计算百分号position 小字体
        textPaint.setTextSize(percentSize);
        float percentXPos = textPaint.measureText("%");

        //数字的左边界
        float xLeftPos = (viewWidth - textXPos - percentXPos) * progress / 100;

        //draw text
        //draw number
        textPaint.setTextSize(textSize);
        canvas.drawText(String.valueOf(progress), xLeftPos, textYPos, textPaint);

        //draw %

        textPaint.setTextSize(percentSize);
        canvas.drawText("%", xLeftPos + textXPos, textYPos, textPaint);

        canvas.save();

        textPaint.setColor(0xFF191D21);
        textPaint.setStyle(Paint.Style.FILL);

        // A corner radius of 100 px makes both ends fully round for any bar up to 200 px high.
        canvas.drawRoundRect(backgroundRect, 100, 100, textPaint);
        canvas.restore();

        //clip bitmap

        canvas.save();

        // The multiplication by 1.0 makes the division by 100 happen in double, and only the
        // result is truncated: width 300 at 40% gives 120.
        int progressRight = (int) (viewWidth * progress * 1.0 / 100);

        progressRect.set(0, barTop, progressRight, progressBitmap.getHeight() + barTop);

        clipPath.reset();
        clipPath.addRoundRect(progressRect, 100, 100, Path.Direction.CW);

        // Clipping to the rounded path shapes the right end of the fill bitmap. The save and
        // restore around it keep the clip from applying to the indicator.
        canvas.clipPath(clipPath);

        //draw bitmap
        canvas.drawBitmap(progressBitmap, 0, barTop, textPaint);

        canvas.restore();

        //draw indicator

        canvas.save();

        // The indicator's right edge sits at the end of the fill, so at low progress it starts
        // left of the view and is partly cut off.
        canvas.drawBitmap(indicatorBitmap, progressRight - indicatorBitmap.getWidth(), textHeight + offset, textPaint);

        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        // Ignores the parent's specs and measures to the size computed in initView.
        super.onMeasure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));

    }

    public void setProgress(int progress) {
        this.progress = progress;
        // invalidate must be called on the UI thread.
        invalidate();
    }

    public CustomProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
