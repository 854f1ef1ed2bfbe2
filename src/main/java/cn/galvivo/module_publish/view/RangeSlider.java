/*
 * Lays out two draggable thumb children on one horizontal track so the user can choose a span
 * between them. On touch down, the thumb under the finger is picked. Once the finger passes the
 * touch slop, that thumb follows the finger's deltas and is clamped against the minimum gap to the
 * other thumb and against leftBound or rightBound. onDraw paints a line along the top and bottom
 * between the thumbs and a mask outside them. Every drag step and release reports to the
 * RangeChangeListener which thumb moved, with 1 for left and 2 for right. It also reports the left
 * thumb's left edge and the right thumb's left edge minus thumbWidth, which run from 0 to
 * maxRangeWidth under the constructor's bounds.
 */
package cn.galvivo.module_publish.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import cn.galvivo.R;

import app.util2.DisplayUtils;
import cn.galvivo.util.ToastUtils2;

public class RangeSlider extends ViewGroup {

    public static final int DEFAULT_THUMB_WIDTH = DisplayUtils.dpToPx(12);

    /** 上次提示的时间，用于限制提示频率（500 ms） */
    public long lastToastTime = 0L;

    /** 时间轴 左边界，可移动区域 */
    public float leftBound = 0;

    /** 时间轴 右边界，可移动区域 */
    public float rightBound = 0;

    /** 默认允许最短时间，3秒 */
    public float minDuration = 3;

    /** 左右两个 thumb view的最短间隔距离 */
    public float minThumbInterval = 0;

    /**
     * The distance in pixels the finger must travel from downX before a move counts as a drag.
     */
    public int touchSlop;
    /** 是否初始化布局 */
    public boolean layoutInitialized = false;

    /**
     * downX is where the gesture began and is used for the slop test. lastX is the previous move's
     * x, so each drag step shifts the thumb by the finger's delta.
     */
    public int downX, lastX;

    /** 是否处于拖动状态 */
    public boolean isDragging;

    /** 线的高度，上下两个 */
    public float lineHeight;

    /** thumb 宽度，默认12dp 单位px */
    public int thumbWidth;

    /** 左右两个 thumb 之间的初始距离 */
    public final float maxRangeWidth;

    // 选中边框的颜色
    public final Paint linePaint;

    public final Paint maskPaint;

    public final ThumbView leftThumb;

    public final ThumbView rightThumb;

    public RangeChangeListener rangeChangeListener;

    public RangeSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RangeSlider, 0, 0);

        thumbWidth = attributes.getDimensionPixelOffset(R.styleable.RangeSlider_thumbWidth, DEFAULT_THUMB_WIDTH);

        lineHeight = attributes.getDimensionPixelOffset(R.styleable.RangeSlider_thelineHeight, 1);

        // Track width is the screen width less 32 dp and two thumb widths, so the right thumb's
        // right edge starts at the screen width minus 32 dp, whatever size the parent gives this
        // view.
        maxRangeWidth = (float) (DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dpToPx(16 * 2)) - thumbWidth - thumbWidth;

        leftBound = 0;

        // Example: 876 + 36 = 912 px for the values above.
        rightBound = maxRangeWidth + thumbWidth;

        maskPaint = new Paint();

        maskPaint.setColor(attributes.getColor(R.styleable.RangeSlider_maskColor, 0xA0000000));

        linePaint = new Paint();

        linePaint.setColor(attributes.getColor(R.styleable.RangeSlider_lineColor, 0xFFFF584C));

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // 添加拖动点
        Drawable leftThumbDrawable = attributes.getDrawable(R.styleable.RangeSlider_leftThumbDrawable);
        Drawable rightThumbDrawable = attributes.getDrawable(R.styleable.RangeSlider_rightThumbDrawable);

        // A missing drawable falls back to a solid colour. Both thumbs get the same thumbWidth,
        // which the drag and draw code assume when converting a left edge to a right edge.
        leftThumb = new ThumbView(context, thumbWidth, leftThumbDrawable != null ? leftThumbDrawable : new ColorDrawable(0xFFFF584C));
        rightThumb = new ThumbView(context, thumbWidth, rightThumbDrawable != null ? rightThumbDrawable : new ColorDrawable(0xFFFF584C));
        attributes.recycle();

        addView(leftThumb);
        addView(rightThumb);

        // 允许执行 onDraw 绘制
        setWillNotDraw(false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is forced to EXACTLY at the parent's size whatever mode was passed, and the
        // thumbs are measured with these same specs.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        leftThumb.measure(widthMeasureSpec, heightMeasureSpec);
        rightThumb.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = leftThumb.getMeasuredWidth();
        int height = leftThumb.getMeasuredHeight();
        // Thumbs are placed only on the first layout, so later passes keep positions set by
        // moveLeftThumb and moveRightThumb, which call layout on the children directly. The right
        // thumb's left edge starts equal to rightBound.
        if (!this.layoutInitialized) {
            leftThumb.layout(0, 0, width, height);
            rightThumb.layout((int) (thumbWidth + maxRangeWidth), 0, (int) (thumbWidth + maxRangeWidth + thumbWidth), height);
            this.layoutInitialized = true;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    public void moveLeftThumb(float x) {
        // Both thumbs take their vertical extent from the right thumb so they stay aligned. x is
        // the new left edge, truncated to int.
        int top = rightThumb.getTop();
        int bottom = rightThumb.getBottom();
        leftThumb.layout((int) x, top, (int) (x + thumbWidth), bottom);
    }

    public void moveRightThumb(float x) {
        int top = rightThumb.getTop();
        int bottom = rightThumb.getBottom();
        rightThumb.layout((int) x, top, (int) (x + thumbWidth), bottom);
    }

    public final void releaseLeftThumb() {
        // 设置左侧滑动条为未选中状态
        leftThumb.setPressed(false);
    }

    public final void releaseRightThumb() {
        // 设置右侧滑动条为未选中状态
        rightThumb.setPressed(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float left = leftThumb.getX();
        float right = rightThumb.getX();

        float leftThumbWidth = this.leftThumb.getMeasuredWidth();

        float lineHeight = this.lineHeight;

        canvas.drawRect(left + leftThumbWidth, 0, right, lineHeight, this.linePaint);
        float viewHeight = height;
        canvas.drawRect(leftThumbWidth + left, viewHeight - lineHeight, right, viewHeight, this.linePaint);

        // The left mask appears only once the left thumb is more than a thumb width from the edge.
        // The right mask spans from the right thumb's x to the full width.
        if (left > thumbWidth) {
            canvas.drawRect(0, 0, left + thumbWidth, viewHeight, this.maskPaint);
        }

        if (right < width - thumbWidth) {
            canvas.drawRect(right, 0, width, viewHeight, this.maskPaint);
        }

    }

    /**
     * Puts the left thumb at 0 and the right thumb where the reported end equals f2, and lets the
     * end be dragged up to f3. Example: thumbWidth 36, f2 300 and f3 500 put the right thumb at
     * 336 with rightBound 536.
     */
    public void resetThumbs(float f2, float f3) {
        moveLeftThumb(0);
        moveRightThumb(thumbWidth + f2);
        rightBound = f3 + thumbWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        int x, y;
        // getAction is not masked, so secondary-pointer actions carry index bits, land in default
        // and return false.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = (int) ev.getX();
                y = (int) ev.getY();

                downX = x;
                lastX = x;
                // 判断是左右点，则需要拖动
                isDragging = false;
                // 左侧拖动块的点击事件
                if (!leftThumb.isPressed() && leftThumb.isTouchInside(x, y)) {
                    leftThumb.setPressed(true);
                    if (rangeChangeListener != null) {
                        rangeChangeListener.onThumbPressed(1);
                    }
                } else if (!rightThumb.isPressed() && rightThumb.isTouchInside(x, y)) {
                    rightThumb.setPressed(true);
                    if (rangeChangeListener != null) {
                        rangeChangeListener.onThumbPressed(2);
                    }
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                x = (int) ev.getX();
                int left;
                boolean moved = false;
                // Before the slop is crossed nothing moves and false is returned. lastX still
                // follows the finger, so the first drag step is only the latest delta rather than
                // a jump by the whole slop.
                if (!isDragging && Math.abs(x - downX) > touchSlop) {
                    isDragging = true;
                }
                if (isDragging) {
                    left = x - lastX;
                    float dstLeft;
                    if (leftThumb.isPressed()) {
                        // Once a thumb drags, the parent is asked not to intercept, so a scrolling
                        // container cannot take over the gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);

                        // 左边的滑块，紧随手指位置滑动
                        dstLeft = leftThumb.getLeft() + left;

                        // Keeps the space from the left thumb's right edge to the right thumb's
                        // left edge at least minThumbInterval. Example: with thumbWidth 36,
                        // interval 100, the right thumb at 500 and a target of 400, 500 - 400 =
                        // 100 < 136, so the thumb stops at 364.
                        if (rightThumb.getLeft() - dstLeft < minThumbInterval + thumbWidth) {
                            dstLeft = rightThumb.getLeft() - minThumbInterval - thumbWidth;
                            {
                                long def = System.currentTimeMillis();
                                // Throttled to one toast per 500 ms; minDuration is used only in
                                // this text, while the gap itself comes from minThumbInterval.
                                if (def - lastToastTime > 500) {
                                    lastToastTime = def;
                                    ToastUtils2.showShortApp("最小裁剪长度不能小于" + ((int) minDuration) + "秒");
                                }
                            }
                        }
                        //left不能小于左侧边界
                        if (dstLeft < leftBound) {
                            // This check runs after the gap clamp, so leftBound wins when both
                            // apply.
                            dstLeft = leftBound;
                        }
                        //进行左侧滑块偏移移动
                        moveLeftThumb(dstLeft);
                        //通知视图刷新
                        invalidate();

                        if (rangeChangeListener != null) {
                            rangeChangeListener.onRangeChanging(1, leftThumb.getRight() - thumbWidth, rightThumb.getLeft() - thumbWidth);
                        }
                        moved = true;
                    } else if (rightThumb.isPressed()) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        //右边的滑块，紧随手指位置滑动
                        dstLeft = rightThumb.getLeft() + left;

                        // Mirrors the left-thumb rule: the right thumb may not come within
                        // minThumbInterval of the left thumb's right edge, and rightBound is
                        // applied afterwards.
                        if (dstLeft - leftThumb.getLeft() < minThumbInterval + thumbWidth) {
                            dstLeft = leftThumb.getLeft() + minThumbInterval + thumbWidth;

                            {
                                long def = System.currentTimeMillis();
                                if (def - lastToastTime > 500) {
                                    lastToastTime = def;
                                    ToastUtils2.showShortApp("最小裁剪长度不能小于" + ((int) minDuration) + "秒");
                                }
                            }
                        }
                        //right不能大于右侧边界
                        if (dstLeft > rightBound) {
                            dstLeft = rightBound;
                        }
                        moveRightThumb(dstLeft);
                        invalidate();
                        if (rangeChangeListener != null) {
                            rangeChangeListener.onRangeChanging(2, leftThumb.getRight() - thumbWidth, rightThumb.getLeft() - thumbWidth);
                        }
                        moved = true;
                    }
                }
                lastX = x;
                return moved;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 释放
                isDragging = false;
                lastX = 0;
                downX = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (leftThumb.isPressed()) {
                    releaseLeftThumb();
                    invalidate();
                    if (rangeChangeListener != null) {
                        rangeChangeListener.onRangeChanged(1, leftThumb.getRight() - thumbWidth, rightThumb.getLeft() - thumbWidth);
                    }
                } else if (rightThumb.isPressed()) {
                    releaseRightThumb();
                    invalidate();
                    if (rangeChangeListener != null) {
                        rangeChangeListener.onRangeChanged(2, leftThumb.getRight() - thumbWidth, rightThumb.getLeft() - thumbWidth);
                    }
                } else {
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * 设置最小的滑动间隔
     */
    public void setMinThumbInterval(float minThumbInterval) {
        // In pixels, compared on each move against the space between the thumbs; it does not move
        // thumbs that are already closer.
        this.minThumbInterval = minThumbInterval;
    }

    /**
     * 设置最小选择的最小时间
     */
    public void setMinDuration(float minDuration) {
        this.minDuration = minDuration;
    }

    // 左右滑动条变化监听接口
    public interface RangeChangeListener {
        /**
         * i is 1 for the left thumb and 2 for the right, as in onThumbPressed, which fires on
         * down. onRangeChanging fires on every drag step and onRangeChanged once on release.
         */
        void onRangeChanging(int i, float startCutPosX, float endCutPosX);

        void onRangeChanged(int i, float startCutPosX, float endCutPosX);

        void onThumbPressed(int i);
    }

    /**
     * 设置刷新监听接口
     */
    public void setRangeChangeListener(RangeChangeListener listener) {
        this.rangeChangeListener = listener;
    }
}
