/*
 * An ImageView that can clip its picture to a circle, to a rounded rectangle with one radius, or
 * to a rectangle with four separate corner radii, with an optional background fill and outline.
 * XML attributes are read once in the constructor. onDraw paints the background and image into an
 * offscreen layer, erases the corners through a DST_OUT mask layer, then draws the stroke on top.
 * Paints, rects and paths are created lazily and cached across draws. onSizeChanged and the stroke
 * setters drop the caches they affect, so those are rebuilt on the next draw.
 */
package cn.galvivo.evvivo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import cn.galvivo.R;

import graphics.CanvasFilters;

public class RoundRectImageView extends AppCompatImageView {
    public boolean isRound = false; //是否设置四角都设置为圆形，指定该值为true,cornerRadius会被覆盖
    public int cornerRadius = 0; //四角设置圆角的弧度相同
    public int topLeftCornerRadius = 0; //左上角弧度
    public int topRightCornerRadius = 0; //右上角弧度
    public int bottomLeftCornerRadius = 0; //左下角弧度
    public int bottomRightCornerRadius = 0; //右下角弧度
    /**
     * Radii as x/y pairs in the order Path.addRoundRect expects: top-left, top-right,
     * bottom-right, bottom-left. The array stays null unless at least one per-corner attribute is
     * positive.
     */
    public float[] cornerRadii;

    public float strokeWidth = 0f; //描边宽度
    public int strokeColor = Color.WHITE; //描边颜色
    public int bgColor = Color.TRANSPARENT; //背景颜色

    public Paint clearPaint, clipPaint, backgroundPaint, strokePaint; //画笔

    public RectF contentRect, strokeRect; //内容和描边的矩形范围
    public Path clipPath; //四角弧度不等抠图裁剪路径
    private Path strokePath; //四角弧度不等描边路径
    public Context context;

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setCustomAttributes(attrs);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setCustomAttributes(attrs);
    }

    /**
     * 应用自定义属性
     *
     * @param attrs
     */
    private void setCustomAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundRectImageView);
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundRectImageView_cornerRadius, 0);
        isRound = typedArray.getBoolean(R.styleable.RoundRectImageView_isRounds, false);
        topLeftCornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundRectImageView_topLeftCornerRadius, 0);
        topRightCornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundRectImageView_topRightCornerRadius, 0);
        bottomLeftCornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundRectImageView_bottomLeftCornerRadius, 0);
        bottomRightCornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundRectImageView_bottomRightCornerRadius, 0);
        // Per-corner radii only take effect when isRound is false and cornerRadius is 0, because
        // onDraw checks those two first.
        if (topLeftCornerRadius > 0 || topRightCornerRadius > 0 || bottomLeftCornerRadius > 0 || bottomRightCornerRadius > 0) {
            cornerRadii = new float[]{
                    topLeftCornerRadius, topLeftCornerRadius,
                    topRightCornerRadius, topRightCornerRadius,
                    bottomRightCornerRadius, bottomRightCornerRadius,
                    bottomLeftCornerRadius, bottomLeftCornerRadius
            };
        }
        bgColor = typedArray.getColor(R.styleable.RoundRectImageView_bgColor, Color.TRANSPARENT);
        // getDimensionPixelSize returns whole pixels, so strokeWidth starts as an integral value
        // even though the field is a float.
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.RoundRectImageView_strokeWidth, 0);
        strokeColor = typedArray.getColor(R.styleable.RoundRectImageView_strokeColor, getResources().getColor(R.color.v4_sep_border));
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.setDrawFilter(CanvasFilters.drawFilter);
        // The outer layer isolates this view's pixels, so the later DST_OUT composite erases only
        // the background and image drawn here, not what the parent already drew.
        int layer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        //设置背景
        if (bgColor != Color.TRANSPARENT) {
            // The paint captures bgColor on the first draw; nothing resets backgroundPaint, so
            // later writes to the field do not reach it.
            if (backgroundPaint == null) {
                backgroundPaint = new Paint();
                backgroundPaint.setColor(bgColor);
            }
            canvas.drawRect(0f, 0f, canvas.getWidth(), canvas.getHeight(), backgroundPaint);
        }
        //渲染图片内容
        super.onDraw(canvas);
        //抠图处理
        if (isRound || cornerRadius > 0 || cornerRadii != null) {
            if (clipPaint == null) {
                clipPaint = new Paint();
                clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            }
            // The mask layer is composited back with DST_OUT. Where the mask stays opaque (the
            // black fill), the image below is erased. Where clearPaint cuts a transparent shape,
            // the image survives, so the shape drawn next is the visible region.
            int clipLayer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), clipPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(Color.BLACK);
            if (clearPaint == null) {
                clearPaint = new Paint();
                clearPaint.setColor(Color.TRANSPARENT);
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            if (isRound) { //四角圆角弧度统一且全部为圆形
                // Integer halves are used. For example, minRadius 30 and strokeWidth 4 keep a disc
                // of radius 26, and the outline drawn later at radius 28 with width 4 covers
                // exactly 26 to 30.
                float minRadius = Math.min(canvas.getWidth() / 2, canvas.getHeight() / 2);
                if (strokeWidth > 0) {
                    canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, minRadius - strokeWidth, clearPaint);
                } else {
                    canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, minRadius, clearPaint);
                }
            } else if (cornerRadius > 0) { //四角弧度统一
                // Radius is capped at half the smaller side, e.g. a 100x60 view limits it to 30;
                // the capped value is used only for this draw.
                int radius = Math.min(Math.min(canvas.getWidth() / 2, canvas.getHeight() / 2), cornerRadius);
                if (contentRect == null) {
                    contentRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
                }
                canvas.drawRoundRect(contentRect, radius, radius, clearPaint);
            } else if (cornerRadii != null) { //四角都不相等
                // The path is cached until the size changes.
                if (clipPath == null) {
                    clipPath = new Path();
                    RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
                    clipPath.addRoundRect(rectF, cornerRadii, Path.Direction.CCW);
                    clipPath.close();
                }
                canvas.drawPath(clipPath, clearPaint);
            }
            // Restoring the mask layer applies the DST_OUT composite to the outer layer.
            canvas.restoreToCount(clipLayer);
        }
        // The clipped result reaches the view's canvas here, before the stroke, so the outline
        // itself is never erased by the mask.
        canvas.restoreToCount(layer);

        //渲染描边
        if (strokeWidth > 0) {
            if (strokePaint == null) {
                strokePaint = new Paint();
                strokePaint.setStrokeWidth(strokeWidth);
                strokePaint.setColor(strokeColor);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setAntiAlias(true);
            }
            if (isRound) { //四角圆角弧度统一且全部为圆形
                float minRadius = Math.min(canvas.getWidth() / 2, canvas.getHeight() / 2);
                canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, minRadius - (strokeWidth / 2), strokePaint);
            } else if (cornerRadius > 0) { //四角弧度统一
                // Uses the same half-side cap as the clip step, so the outline follows the clipped
                // corner shape.
                int radius = Math.min(Math.min(canvas.getWidth() / 2, canvas.getHeight() / 2), cornerRadius);
                if (strokeRect == null) {
                    // The rect is inset by half the stroke width because a STROKE paint straddles
                    // its path. For example, width 4 in a 100x60 view gives a rect spanning 2..98
                    // by 2..58, so the line lies fully inside the view.
                    strokeRect = new RectF(strokeWidth / 2, strokeWidth / 2, canvas.getWidth() - (strokeWidth / 2), canvas.getHeight() - (strokeWidth / 2));
                }
                canvas.drawRoundRect(strokeRect, radius, radius, strokePaint);
            } else if (cornerRadii != null) { //四角都不相等
                if (strokePath == null) {
                    strokePath = new Path();
                    RectF rectF = new RectF(strokeWidth / 2, strokeWidth / 2, canvas.getWidth() - strokeWidth / 2, canvas.getHeight() - strokeWidth / 2);
                    strokePath.addRoundRect(rectF, cornerRadii, Path.Direction.CCW);
                    strokePath.close();
                }
                canvas.drawPath(strokePath, strokePaint);
            } else {
                // This branch runs only when no rounding is configured, so contentRect here never
                // clashes with its full-bounds use in the clip step.
                if (contentRect == null) {
                    contentRect = new RectF(strokeWidth / 2, strokeWidth / 2, canvas.getWidth() - strokeWidth / 2, canvas.getHeight() - strokeWidth / 2);
                }
                canvas.drawRect(contentRect, strokePaint);
            }
        }
    }

    /**
     * 设置描边颜色
     *
     * @param color
     */
    public void setStrokeColor(int color) {
        strokeColor = color;
        //描边画笔缓存了颜色，需重新创建
        strokePaint = null;
        // postInvalidate schedules the redraw through the view's message queue, so this setter may
        // also be called off the UI thread.
        postInvalidate();
    }

    /**
     * 设置描边宽度
     *
     * @param width
     */
    public void setStrokeWidth(int width) {
        strokeWidth = width;
        //描边画笔缓存了宽度，需重新创建
        strokePaint = null;
        // Each stroke-inset rect and path depends on strokeWidth, so they are dropped. clipPath
        // does not use the stroke and is kept.
        contentRect = null;
        strokeRect = null;
        strokePath = null;
        postInvalidate();
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every cached rect and path was built from the old canvas size, so all four are dropped.
        // Paints hold no size and are kept.
        contentRect = null;
        strokeRect = null;
        clipPath = null;
        strokePath = null;
    }

}
