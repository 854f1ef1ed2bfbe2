/*
 * Draws a horizontal row of filled circles in one color and a single selected circle in another,
 * as a MagicIndicator pager navigator. Size comes from the circle count, radius, spacing, stroke
 * and padding in onMeasure; circle centers are placed in calculateCirclePositions, which runs on
 * layout and after a radius or spacing change. Page scroll callbacks move indicatorX between two
 * circle centers, or, when following touch is off, jump it on page selection, and onDraw paints
 * the row first and the selected circle on top. A new circle count is applied only on the next
 * layout, which rebuilds circlePoints.
 */
package cn.galvivo.modules.main.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: ViewPager 两色轻量级指示器。
 */
public class TwoColorCircleNavigator extends View implements IPagerNavigator {
    public List<PointF> circlePoints; // 圆心点集合
    public Interpolator startInterpolator; // 动画插值器
    public int selectedCircleColor, circleColor; // 选中颜色、未选中颜色
    public int radius, circleSpacing; // 小圆圈半径、小圆圈之间的间隔
    public float indicatorX; // 选中圆点的横坐标
    public Paint paint;
    public boolean followTouch; // 翻页滑动时指示器是否跟随移动
    public float downX, downY; // 手指按下时的坐标
    public int touchSlop; // 判断滑动与单击的临界值
    public int circleCount;
    public int selectedIndex;
    public boolean touchable;
    public int strokeWidth;

    public TwoColorCircleNavigator(Context context, int circleColor, int selectedCircleColor) {
        super(context);
        startInterpolator = new LinearInterpolator();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePoints = new ArrayList<>();
        followTouch = true;
        initDimens(context);
        this.circleColor = circleColor;
        this.selectedCircleColor = selectedCircleColor;
    }

    /**
     * Uses whatever color the paint already holds; onDraw sets the unselected color before calling
     * this.
     */
    public final void drawCircles(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        for (int i = 0, j = circlePoints.size(); i < j; ++i) {
            PointF pointF = circlePoints.get(i);
            canvas.drawCircle(pointF.x, pointF.y, radius, paint);
        }
    }

    public final void drawIndicator(Canvas canvas) {
        paint.setColor(selectedCircleColor);
        if (circlePoints.size() > 0) {
            // The selected circle is drawn at indicatorX on the vertical center, the same y the
            // circle row uses, so it covers the circle it sits on.
            canvas.drawCircle(indicatorX, (int) (getHeight() / 2.0f + 0.5f), radius, paint);
        }
    }

    /**
     * Sizes are given in dp and converted to pixels: radius 3, spacing 8 and stroke 1.
     */
    public final void initDimens(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        radius = UIUtil.dip2px(context, 3.0);
        circleSpacing = UIUtil.dip2px(context, 8.0);
        strokeWidth = UIUtil.dip2px(context, 1.0);
    }

    public final int measureHeight(int heightMeasureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int val = MeasureSpec.getSize(heightMeasureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = val;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                // Without an exact size the height is one diameter plus the stroke on both sides
                // plus padding; with radius 3 and stroke 1 that is 8 px before padding.
                result = radius * 2 + strokeWidth * 2 + getPaddingTop() + getPaddingBottom();
                break;
        }
        return result;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public final int measureWidth(int widthMeasureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int val = MeasureSpec.getSize(widthMeasureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = val;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                // With 3 circles, radius 3, spacing 8 and stroke 1 this gives 18 + 16 + 2 = 36 px
                // plus horizontal padding.
                result = radius * circleCount * 2 + (circleCount - 1) * circleSpacing + getPaddingLeft()
                        + getPaddingRight();
                result += strokeWidth * 2;
                break;
        }
        return result;
    }

    public CircleClickListener getCircleClickListener() {
        return null;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public int getCircleCount() {
        return circleCount;
    }

    public int getCircleSpacing() {
        return circleSpacing;
    }

    public int getRadius() {
        return radius;
    }

    public Interpolator getStartInterpolator() {
        return startInterpolator;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * The selectedIndex must be below circleCount here, since the indicator position is read from
     * that circle.
     */
    public final void calculateCirclePositions() {
        circlePoints.clear();
        if (circleCount <= 0) {
            return;
        }
        int y = (int) (getHeight() / 2.0f + 0.5f);
        int spacing = radius * 2 + circleSpacing;
        // The first center leaves room for the radius, half the stroke (rounded) and the left
        // padding; each following center is one diameter plus the spacing further right.
        int centerX = radius + (int) (strokeWidth / 2.0f + 0.5f) + getPaddingLeft();
        // With radius 3, stroke 1 and spacing 8, centers fall at 4, 18 and 32 plus the left
        // padding.
        for (int i = 0; i < circleCount; ++i) {
            PointF pointF = new PointF(centerX, y);
            circlePoints.add(pointF);
            centerX += spacing;
        }
        indicatorX = circlePoints.get(selectedIndex).x;
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(circleColor);
        drawCircles(canvas);
        drawIndicator(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        calculateCirclePositions();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (followTouch) {
            if (circlePoints.isEmpty())
                return;
            // Both indices are clamped to the last circle so a position past the end keeps the
            // indicator on it.
            int currentPosition = Math.min(circlePoints.size() - 1, position);
            int nextPosition = Math.min(circlePoints.size() - 1, position + 1);
            PointF current = circlePoints.get(currentPosition);
            PointF next = circlePoints.get(nextPosition);
            // With a linear interpolator and offset 0.5, the indicator sits midway between the
            // current and next centers.
            indicatorX = current.x + (next.x - current.x) * startInterpolator.getInterpolation(positionOffset);
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectedIndex = position;
        // When following touch is off, the indicator jumps only on selection; this needs circle
        // positions already computed for that index.
        if (!followTouch) { // 切换后更新
            indicatorX = circlePoints.get(position).x;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press is consumed and its coordinates kept only when touchable; otherwise the
                // event goes to the default View handling.
                if (touchable) {
                    downX = x;
                    downY = y;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onAttachToIndicator() {

    }

    @Override
    public void onDetachFromIndicator() {

    }

    public void setCircleClickListener(CircleClickListener circleClickListener) {
        // Calling this turns on touch handling for the view.
        if(!touchable){
            touchable = true;
        }
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    public void setCircleCount(int count) {
        // Only the count is stored; positions and size are updated on the next measure and layout.
        circleCount = count;
    }

    public void setCircleSpacing(int circleSpacing) {
        this.circleSpacing = circleSpacing;
        calculateCirclePositions();
        invalidate();
    }

    public void setFollowTouch(boolean followTouch) {
        this.followTouch = followTouch;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        calculateCirclePositions();
        invalidate();
    }

    public void setSelectedCircleColor(int selectedCircleColor) {
        this.selectedCircleColor = selectedCircleColor;
        invalidate();
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
        // A null interpolator falls back to a linear one, so onPageScrolled always has one to
        // call.
        if (startInterpolator == null) {
            this.startInterpolator = new LinearInterpolator();
        }
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public interface CircleClickListener {
    }
}
