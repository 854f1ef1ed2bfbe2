/*
 * Draws a looping vertical wheel of the integers from minValue to maxValue and lets the user drag
 * or fling it to pick one. One pixel offset, scrollOffsetY, is the shared state: touch moves, the
 * fling Scroller and the snap Scroller all write it. onDraw turns that offset and baseValue into
 * the centred value and the rows around it. When a fling ends, computeScroll hands over to
 * adjustToCenter, which snaps to the nearest whole row and posts the listener callback. onDraw
 * relies on the centre band and text baseline that onLayout fixes.
 */
package cn.galvivo.module_publish.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.annotation.Nullable;

import cn.galvivo.R;

public class MyNumberPickerView extends View {

    /** 列表上下滑动状态监听接口 */
    public interface ScrollListener {
        /** The value centred once a scroll has settled. */
        void onScrollFinished(int value);
    }

    /**
     * Called about 500 ms after adjustToCenter starts a non-zero correction; when it is null,
     * nothing is notified.
     */
    public ScrollListener scrollListener;

    /*---------- 初始化配置值 ---------*/
    /** view 展示几个item，必须为奇数 */
    public int showItemCount = 5;

    /** item 的高度 */
    public int itemHeight = 120;

    /** 普通文本颜色 */
    public int normalTextColor;

    /** 选中文本颜色 */
    public int selectedTextColor;

    /** 文本大小 */
    public int textSize = 48;

    /** 宽度为 AT_MOST 时使用的默认宽度 */
    public final int defaultWidth = 180;

    public Paint normalPaint;

    public Paint selectedPaint;

    /** 中间文本的基线位置 */
    public int textBaseline;

    /** 中间项的上边界 */
    public int middleItemTop;

    /** 中间项的下边界 */
    public int middleItemBottom;

    /** 是否显示粗线 */
    public boolean showDivider = true;

    /** 粗线高度 */
    public int dividerHeight = 3;

    /** 粗线颜色 */
    public int dividerColor = Color.BLUE;

    public Paint dividerPaint;

    public int maxValue = 10;

    public int minValue = 0;

    /** 起始默认值 */
    public int baseValue = 0;

    /** 可选值的个数 */
    public int valueCount;

    /** 当前文本，中间显示的那个文本 */
    public int currentValue = 0;

    /** 上一次触摸的Y坐标 */
    public float lastTouchY = 0f;

    /** 列表滑动的Y坐标差值 */
    public int scrollOffsetY = 0;

    /** 是否只有一个值可供选择，无需显示滚动 */
    public boolean singleValue = false;

    /*------------ 滑动相关 ---------------*/

    /** 滑动速度监听器 */
    public VelocityTracker velocityTracker;

    /** 自定义的快速滑动 */
    public Scroller flingScroller;

    /** 自定义的回弹滑动（自动居中） */
    public Scroller adjustScroller;

    /** 判定为甩动的最小速度 */
    public float minFlingVelocity;

    /** 判定为甩动的最大速度 */
    public float maxFlingVelocity;

    /**
     * Both constructors go through init. With no attrs, the field initializers stand, and these
     * differ from the XML fallbacks (maxValue 10 versus 4, textSize 48 versus 54).
     */
    public MyNumberPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public MyNumberPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    /**
     * 初始化
     */
    public final void init(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray ta = null;
            try {
                ta = context.obtainStyledAttributes(attrs, R.styleable.MyNumberPickerView);
                showItemCount = ta.getInt(R.styleable.MyNumberPickerView_np_show_item_count, 5);
                itemHeight = (int) ta.getDimension(R.styleable.MyNumberPickerView_np_item_height, 120);
                normalTextColor = ta.getColor(R.styleable.MyNumberPickerView_np_normal_text_color, Color.parseColor("#CECECE"));
                selectedTextColor = ta.getColor(R.styleable.MyNumberPickerView_np_selected_text_color, Color.parseColor("#061424"));
                textSize = (int) ta.getDimension(R.styleable.MyNumberPickerView_np_text_size, 54);
                showDivider = ta.getBoolean(R.styleable.MyNumberPickerView_np_show_divider, true);
                dividerColor = ta.getColor(R.styleable.MyNumberPickerView_np_divider_color, Color.parseColor("#CECECE"));
                dividerHeight = ta.getInt(R.styleable.MyNumberPickerView_np_divider_height, 3);

                maxValue = ta.getInt(R.styleable.MyNumberPickerView_np_max_value, 4);
                minValue = ta.getInt(R.styleable.MyNumberPickerView_np_min_value, 0);
                baseValue = ta.getInt(R.styleable.MyNumberPickerView_np_base_value, minValue);

            } finally {
                if (ta != null) {
                    ta.recycle();
                }
            }
        }

        valueCount = maxValue - minValue + 1;

        singleValue = (maxValue == minValue);

        normalPaint = new Paint();
        normalPaint.setColor(normalTextColor);
        normalPaint.setAntiAlias(true);
        //文字居中显示，x轴代表水平中心线
        normalPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setTextSize(textSize);

        selectedPaint = new Paint();
        selectedPaint.setColor(selectedTextColor);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(textSize);

        dividerPaint = new Paint();
        dividerPaint.setColor(dividerColor);
        dividerPaint.setAntiAlias(true);

        //速度监听相关
        final ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        // Fling speed is capped at one eighth of the platform maximum; computeCurrentVelocity in
        // onTouchEvent applies this cap.
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity() * 1.0f / 8;

        flingScroller = new Scroller(getContext(), null, true);
        adjustScroller = new Scroller(getContext(), new DecelerateInterpolator(2.5f));
    }

    /**
     * Returns the value centred at the last onDraw or set by setRange, so during a drag it lags
     * until the next frame is drawn.
     */
    public int getCurrentValue() {
        return currentValue;
    }

    public void setBaseValue(int newBaseVal) {
        if (newBaseVal <= maxValue && newBaseVal >= minValue) {
            this.baseValue = newBaseVal;
            // Zeroing the offset recentres the wheel on the new base; a value outside min..max is
            // ignored.
            scrollOffsetY = 0;
            postInvalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (singleValue) {
            canvas.drawText(String.valueOf(baseValue), (getRight() - getLeft()) / 2f, textBaseline, selectedPaint);
            drawDividers(canvas);
            return;
        } else {
            //绘制普通文本
            double offsetCount = Math.abs(scrollOffsetY) * 1.0;
            int flagNum;
            // 已滑过的完整item个数
            int count = (int) (offsetCount / itemHeight);
            if (scrollOffsetY > 0) { // 向下滑
                flagNum = -count % valueCount;

            } else if (scrollOffsetY < 0) {//向上滑
                flagNum = count % valueCount;
            } else {
                flagNum = 0;
            }

            // flagNum lies strictly between -valueCount and valueCount, so adding valueCount once
            // keeps the modulus non-negative. Example: min 0, max 4, base 0 and flagNum -2 give
            // startPos -2 and currentValue (3 % 5) + 0 = 3.
            int startPos = baseValue - minValue + flagNum;
            currentValue = ((startPos + valueCount) % valueCount) + minValue;

            // Two rows beyond showItemCount are drawn so that rows partly scrolled in at the top
            // and bottom edges are filled. centerPos is the middle of these rows, 3 when
            // showItemCount is 5.
            count = showItemCount + 2;
            int centerPos = count / 2;

            // 最上方一项（第0个）的值
            int startPos2 = ((currentValue - minValue - centerPos + valueCount) % valueCount) + minValue;


            // 不足一个item高度的滑动偏移
            int halfOffset = scrollOffsetY % itemHeight;

            // 中间值的绘制位置
            int startY = textBaseline + halfOffset;

            //字显示起始y坐标
            int y2 = startY - centerPos * itemHeight;

            int middlePosX = (getRight() - getLeft()) / 2;
            for (int i = 0; i < count; i++) {

                if (i == centerPos) {// 居中值不再计算显示
                    continue;
                }

                int currentTxt = ((startPos2 - minValue + i + valueCount) % valueCount) + minValue;
                canvas.drawText(String.valueOf(currentTxt), middlePosX, y2 + i * itemHeight, normalPaint);
            }

            canvas.drawText(String.valueOf(currentValue), middlePosX, startY, selectedPaint);
            drawDividers(canvas);
        }
    }

    /**
     * 绘制上下的线
     */
    public final void drawDividers(Canvas canvas) {
        // 绘制上下分割线
        if (showDivider) {
            // The bars sit just outside the centre band: one ends at middleItemTop and the other
            // starts at middleItemBottom, each dividerHeight pixels thick.
            canvas.drawRect(0, middleItemTop - dividerHeight, getWidth(), middleItemTop, dividerPaint);
            canvas.drawRect(0, middleItemBottom, getWidth(), middleItemBottom + dividerHeight, dividerPaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int measuredHeight = getMeasuredHeight();

        middleItemTop = (measuredHeight - itemHeight) / 2;
        middleItemBottom = (measuredHeight + itemHeight) / 2;

        Log.d("MyNumberPickerView","mMiddleItemBottom = " + middleItemBottom);

        // 计算文字起始位置
        final Paint.FontMetrics fontMetrics = normalPaint.getFontMetrics();
        // Centres the font's top-to-bottom box in the band: baseline = bottom - (itemHeight -
        // textHeight) / 2 - fontMetrics.bottom. Example: height 600 and itemHeight 120 give a band
        // of 240..360. With top -50 and bottom 14, textHeight is 64 and the baseline is 360 - 28 -
        // 14 = 318.
        textBaseline = (int) (middleItemBottom - (itemHeight - (fontMetrics.bottom - fontMetrics.top)) / 2f - fontMetrics.bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height ignores the parent's spec and is always showItemCount rows. Width is defaultWidth
        // for AT_MOST and the spec size otherwise, including UNSPECIFIED.
        int makeHeight = showItemCount * itemHeight;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width = (widthMode == MeasureSpec.AT_MOST) ? defaultWidth : widthSize;
        setMeasuredDimension(width, makeHeight);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (singleValue) {
            return true;
        }
        final int action = event.getActionMasked();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);


        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Touching down stops any running fling or snap so the wheel stays under the
                // finger. The offset keeps the value the scroller last wrote.
                flingScroller.forceFinished(true);
                adjustScroller.forceFinished(true);
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                int mOffset = (int) (y - lastTouchY);

                scrollOffsetY += mOffset;
                lastTouchY = y;
                //调用重绘函数的方法
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                //速度单位：像素/秒
                final VelocityTracker tracker = velocityTracker;
                // Velocity is in pixels per second, clamped to maxFlingVelocity; slower releases
                // snap straight to the nearest row.
                tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int initialVelocity = (int) tracker.getYVelocity();
                if (Math.abs(initialVelocity) > minFlingVelocity) {
                    fling(initialVelocity);
                } else {
                    adjustToCenter();
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                adjustToCenter();
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    public final void fling(int velocityY) {
        flingScroller.fling(0, scrollOffsetY, 0, velocityY, 0, 0,
                Integer.MIN_VALUE, Integer.MAX_VALUE);
        invalidate();
    }

    /**
     * 居中显示
     */
    public final void adjustToCenter() {
        // Picks the shorter move to a multiple of itemHeight, and a remainder of exactly half goes
        // toward zero. With itemHeight 120: offset 250 leaves 10, so dy is -10 and the wheel ends
        // at 240. Offset 310 leaves 70, so dy is 50 and it ends at 360. Offset -310 leaves -70, so
        // dy is -50 and it ends at -360.
        int dy;
        if (scrollOffsetY > 0) {// 往下滑，y增加
            dy = scrollOffsetY % itemHeight;
            if (dy > itemHeight / 2) {
                // 还需加的距离
                dy = itemHeight - dy;
            } else {
                // 减少数值
                dy = -dy;
            }
        } else if (scrollOffsetY < 0) {// 往上滑，Y减少
            dy = scrollOffsetY % itemHeight;
            if (-dy > itemHeight / 2) {
                // 减去的距离
                dy = -(itemHeight + dy);
            } else {
                // 剩余的距离
                dy = -dy;
            }
        } else {
            // 正好中间
            return;
        }

        // 存在偏差
        if (dy != 0) {
            // 继续滑动
            this.adjustScroller.startScroll(0, scrollOffsetY, 0, dy, 400);

            // Fires 100 ms after the 400 ms snap is due to end and reports currentValue from the
            // latest draw. When the offset already lies on a row, no callback is posted.
            postDelayed(() -> notifyScrollFinished(), 500);
            invalidate();
        }
    }

    private void notifyScrollFinished() {
        if (scrollListener != null) {
            scrollListener.onScrollFinished(currentValue);
        }
    }

    public void setMyScrollListener(ScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    /**
     * Values run from min to max and value is centred; Integer.MIN_VALUE keeps the current value,
     * brought into the new range.
     */
    public void setRange(int min, int max, int value) {
        // Integer.MIN_VALUE means keep the current value. The chosen value is clamped into
        // min..max and becomes the new base with zero offset. Example: current 7 with a new range
        // of 0..4 gives base 4.
        int centred = value == Integer.MIN_VALUE ? currentValue : value;
        minValue = min;
        maxValue = max;
        valueCount = maxValue - minValue + 1;
        singleValue = (maxValue == minValue);
        baseValue = Math.max(minValue, Math.min(maxValue, centred));
        currentValue = baseValue;
        scrollOffsetY = 0;
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // The fling scroller has priority; the snap scroller is read only once the fling has
        // finished, so only one of them writes the offset per frame.
        Scroller scroller = this.flingScroller;
        if (scroller.isFinished()) {
            scroller = adjustScroller;
            if (scroller.isFinished()) {
                return;
            }
        }
        scroller.computeScrollOffset();
        scrollOffsetY = scroller.getCurrY();

        // While a scroller runs, invalidate requests another frame, which calls this again. The
        // frame where the fling ends starts the snap, and the end of the snap stops the loop.
        if (!scroller.isFinished()) {
            invalidate();
        } else if (scroller == this.flingScroller) {
            adjustToCenter();
        }
    }
}
