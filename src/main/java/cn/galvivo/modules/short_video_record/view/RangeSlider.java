/*
 * Provides a horizontal range picker made of two thumb child views that the user drags, with the
 * span between them highlighted and the outside shaded. onLayout places the thumbs once, at 0 and
 * at maxSpan plus one thumb width; after that only setRange and drags move them. A drag keeps the
 * thumbs at least minThumbInterval plus one thumb width apart and inside minBound and maxBound.
 * Touch handling runs as a down, move, up sequence sharing downX, lastX, dragging and each thumb's
 * pressed state, and reports positions to the RangeChangeListener as offsets one thumb width in.
 */
package cn.galvivo.modules.short_video_record.view;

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
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;

public class RangeSlider extends ViewGroup {
    public final Paint shadePaint;
    public final Paint highlightPaint;
    public final ThumbView leftThumb;
    public final ThumbView rightThumb;

    public int thumbWidth;
    public float lineWidth;
    /**
     * Span between the thumbs at first layout: screen width minus 32dp minus two thumb widths;
     * e.g. a 1080px screen at density 3 (96px) with 24px thumbs gives 1080 - 96 - 48 = 936.
     */
    public final float maxSpan;
    /**
     * Lower limit for the left thumb's left edge; nothing shown here changes it from 0.
     */
    public float minBound;
    /**
     * Upper limit for the right thumb's left edge; set from the screen width in the constructor
     * and replaced by setRange.
     */
    public float maxBound;

    /**
     * x of the previous touch event; drags move by the difference from it, not from downX.
     */
    public int lastX;
    public int downX;
    public boolean dragging;
    public int touchSlop;
    public RangeChangeListener rangeListener;

    /**
     * Makes onLayout place the thumbs only on the first pass, so later layout passes keep dragged
     * positions.
     */
    public boolean laidOut = false;

    /**
     * Limits the minimum-length toast to one per 500 ms while a thumb is pressed against the gap.
     */
    public long lastToastTime = 0;

    /**
     * Pixels required between the thumbs beyond one thumb width; 0 until setMinThumbInterval is
     * called.
     */
    public float minThumbInterval;

    /**
     * Used only in the toast text, cast to int, so 3.9 shows as 3.
     */
    public float minDuration = 3;

    public RangeSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSlider(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSlider, 0, 0);
        // The defaults 24 and 1 are raw pixels used when the attributes are absent.
        thumbWidth = a.getDimensionPixelOffset(R.styleable.RangeSlider_rs_thumb_width, 24);
        lineWidth = a.getDimensionPixelOffset(R.styleable.RangeSlider_rs_line_width, 1);

        int screenWidth = AppUtil.getScreenWidth(context);
        float maxRangeWidth = screenWidth - AppUtil.dp2pxFloat(32);
        maxSpan = maxRangeWidth - thumbWidth - thumbWidth;
        minBound = 0f;

        // Initial right limit: one thumb width plus 16dp plus the screen width, wider than the
        // starting right thumb position.
        maxBound = thumbWidth + AppUtil.dp2pxFloat(16) + AppUtil.getScreenWidth(context);

        shadePaint = new Paint();
        int shadeColor = a.getColor(R.styleable.RangeSlider_rs_shade_color, 0xA0000000);
        shadePaint.setColor(shadeColor);

        highlightPaint = new Paint();
        int highlightColor = a.getColor(R.styleable.RangeSlider_rs_highlight_color, 0xFFFF584C);
        highlightPaint.setColor(highlightColor);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        Drawable leftTumbDrawable = a.getDrawable(R.styleable.RangeSlider_rs_thumb_left);
        Drawable rightTumbDrawable = a.getDrawable(R.styleable.RangeSlider_rs_thumb_right);
        // A missing thumb drawable falls back to a solid color drawable.
        leftThumb = new ThumbView(context, thumbWidth, leftTumbDrawable == null ? new ColorDrawable(0xFFFF584C) : leftTumbDrawable);
        rightThumb = new ThumbView(context, thumbWidth, rightTumbDrawable == null ? new ColorDrawable(0xFFFF584C) : rightTumbDrawable);
        a.recycle();

        addView(leftThumb);
        addView(rightThumb);

        // ViewGroup skips onDraw by default; without this the highlight bars and shading would not
        // be painted.
        setWillNotDraw(false);
    }

    /**
     * Both move methods take top and bottom from the right thumb and truncate the float x to int.
     */
    public void moveLeftThumb(float left) {
        int top = rightThumb.getTop();
        int bottom = rightThumb.getBottom();
        leftThumb.layout((int)left, top, (int)(left + thumbWidth), bottom);
    }

    public void moveRightThumb(float right) {
        int top = rightThumb.getTop();
        int bottom = rightThumb.getBottom();
        rightThumb.layout((int)right, top, (int)(right + thumbWidth), bottom);
    }

    public void setMinThumbInterval(float minInterval) {
        minThumbInterval = minInterval;
    }

    public final void releaseLeftThumb() {
        leftThumb.setPressed(false);
    }

    public final void releaseRightThumb() {
        rightThumb.setPressed(false);
    }

    /**
     * Resets the left thumb to 0, puts the right thumb's left edge at thumbWidth + leftBound, and
     * caps drags at thumbWidth + rightBound; e.g. thumb 24 and setRange(300, 600) place the right
     * thumb at 324 and let it reach 624.
     */
    public void setRange(float leftBound, float rightBound) {
        moveLeftThumb(0);
        moveRightThumb(thumbWidth + leftBound);
        maxBound = thumbWidth + rightBound;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int thumbLeftWidth = leftThumb.getMeasuredWidth();
        float leftX = leftThumb.getX();
        float leftBound = leftX + thumbLeftWidth;
        float rightBound = rightThumb.getX();

        // Highlight bars lineWidth tall run from the left thumb's right edge to the right thumb's
        // left edge along the top and bottom.
        canvas.drawRect(leftBound, 0, rightBound, lineWidth, highlightPaint);
        canvas.drawRect(leftBound, height - lineWidth, rightBound, height, highlightPaint);

        // The left shade appears only after the left thumb has moved more than one thumb width,
        // and it reaches through the thumb to leftX + thumbWidth.
        if (leftX > thumbWidth) {
            canvas.drawRect(0, 0, leftX + thumbWidth, height, shadePaint);
        }

        // The right shade runs from the right thumb's left edge to the view's edge while that edge
        // is more than one thumb width from the end.
        if (rightBound < width - thumbWidth) {
            float start = rightBound;
            canvas.drawRect(start, 0, width, height, shadePaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int thumLeftWidth = leftThumb.getMeasuredWidth();
        final int thumbHeight = leftThumb.getMeasuredHeight();
        if (!laidOut) {
            leftThumb.layout(0, 0, thumLeftWidth, thumbHeight);
            rightThumb.layout((int)(thumbWidth + maxSpan), 0, (int)(maxSpan + thumbWidth * 2), thumbHeight);

            laidOut = true;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The slider and both thumbs get an exact width spec equal to the incoming size, whatever
        // its mode; height is passed through.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int thumbMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(thumbMeasureSpec, heightMeasureSpec);
        leftThumb.measure(thumbMeasureSpec, heightMeasureSpec);
        rightThumb.measure(thumbMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, touches are ignored and fall through to the parent.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int x = (int) event.getX();
                int y = (int)event.getY();
                downX = x;
                lastX = x;
                dragging = false;
                // The left thumb is tested first, so it wins when both hit; a down outside both
                // returns false, so the rest of that gesture is not delivered here. Listener ids
                // are 1 for left, 2 for right.
                if (!leftThumb.isPressed() && leftThumb.hitTest(x, y)) {
                    leftThumb.setPressed(true);
                    if (rangeListener != null) {
                        rangeListener.onRangeTouchStart(1);
                    }
                } else if (!rightThumb.isPressed() && rightThumb.hitTest(x, y)) {
                    rightThumb.setPressed(true);
                    if (rangeListener != null) {
                        rangeListener.onRangeTouchStart(2);
                    }
                } else {
                    return false;
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                int x = (int) event.getX();
                if (!dragging) {
                    // Dragging starts only once x has moved more than the touch slop from the down
                    // point.
                    if (Math.abs(x - downX) > touchSlop) {
                        dragging = true;
                    }
                }
                boolean shouldUpdate = false;
                if (dragging) {
                    // lastX is updated on every move, even before dragging starts, so movement
                    // inside the slop is never applied later.
                    int delta = x - lastX;
                    if (leftThumb.isPressed()) {
                        // Stops the parent from intercepting so a scrolling container cannot take
                        // over the drag.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        float left = leftThumb.getLeft() + delta;
                        float rightLeft = rightThumb.getLeft();
                        // The gap is clamped before minBound, so minBound wins when both apply;
                        // e.g. thumb 24, interval 100, right thumb at 500 clamps left to 376.
                        if (rightLeft - left < minThumbInterval + thumbWidth) {
                            left = rightLeft - minThumbInterval - thumbWidth;
                            long now = System.currentTimeMillis();
                            if (now - lastToastTime > 500) {
                                lastToastTime = now;
                                ToastUtils2.showShortApp("最小裁剪长度不能小于" + (int)minDuration + "秒");
                            }
                        }
                        if (left < minBound) {
                            left = minBound;
                        }
                        moveLeftThumb(left);
                        invalidate();
                        if (rangeListener != null) {
                            // Reported values are the left thumb's right edge minus thumbWidth and
                            // the right thumb's left edge minus thumbWidth; after setRange(300,
                            // ...) with thumb 24 the right value reads 300.
                            rangeListener.onRangeChanged(1, leftThumb.getRight() - thumbWidth, rightThumb.getLeft() - thumbWidth);
                        }
                        shouldUpdate = true;
                    } else if (rightThumb.isPressed()) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        float right = rightThumb.getLeft() + delta;
                        float leftLeft = leftThumb.getLeft();
                        // Mirror of the left case: gap first, then maxBound, so maxBound wins when
                        // both apply.
                        if (right - leftLeft < minThumbInterval + thumbWidth) {
                            right = leftLeft + minThumbInterval + thumbWidth;
                            long now = System.currentTimeMillis();
                            if (now - lastToastTime > 500) {
                                lastToastTime = now;
                                ToastUtils2.showShortApp("最小裁剪长度不能小于" + (int)minDuration + "秒");
                            }
                        }
                        if (right > maxBound) {
                            right = maxBound;
                        }
                        moveRightThumb(right);
                        invalidate();
                        if (rangeListener != null) {
                            rangeListener.onRangeChanged(2, leftThumb.getRight() - thumbWidth, rightThumb.getLeft() - thumbWidth);
                        }
                        shouldUpdate = true;
                    }
                }
                lastX = x;
                // Returns true only for a move that actually repositioned a thumb.
                return shouldUpdate;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Up and cancel reset drag state, re-enable parent interception, release whichever
                // thumb is pressed and report the final offsets; with no thumb pressed the event
                // is not consumed.
                dragging = false;
                lastX = 0;
                downX = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (leftThumb.isPressed()) {
                    releaseLeftThumb();
                    invalidate();
                    if (rangeListener != null) {
                        rangeListener.onRangeChangeEnd(1, leftThumb.getRight() - thumbWidth, rightThumb.getLeft() - thumbWidth);
                    }
                    return true;
                } else if (rightThumb.isPressed()) {
                    releaseRightThumb();
                    invalidate();
                    if (rangeListener != null) {
                        rangeListener.onRangeChangeEnd(2, leftThumb.getRight() - thumbWidth, rightThumb.getLeft() - thumbWidth);
                    }
                    return true;
                }
                break;
            }
        }
        return false;
    }

    public void setRangeChangeListener(RangeChangeListener listener) {
        rangeListener = listener;
    }

    /**
     * activeThumb is 1 for the left thumb and 2 for the right; bounds use the same offsets as the
     * drag reports.
     */
    public interface RangeChangeListener {
        void onRangeTouchStart(int activeThumb);
        void onRangeChanged(int activeThumb, float leftBound, float rightBound);
        void onRangeChangeEnd(int activeThumb, float leftBound, float rightBound);
    }

    public void setMinDuration(float minDuration) {
        this.minDuration = minDuration;
    }
}
