/*
 * Draws circleCount dots in one row, centred in the view, and follows a pager only through
 * onPageSelected, which moves the highlighted index and redraws. Count and radius changes call
 * requestLayout because they change the measured size; colour changes only invalidate.
 */
package cn.galvivo.modules.live_trtc.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import cn.galvivo.utilcode.util.DensityUtils
import net.lucode.hackware.magicindicator.abs.IPagerNavigator

/**
 * A row of filled dots under a pager: the current page's dot in the circle colour, the others in
 * the normal colour.
 */
class NewCircleNavigator(context: Context) : View(context), IPagerNavigator {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var circleCount = 0
    private var normalColor = 0
    private var circleColor = 0
    private var radius = DensityUtils.dp2px(3f)
    private val circleSpacing = DensityUtils.dp2px(6f)
    private var selected = 0

    fun setCircleCount(count: Int) {
        circleCount = count
        requestLayout()
    }

    fun setNormalColor(color: Int) {
        normalColor = color
        invalidate()
    }

    fun setCircleColor(color: Int) {
        circleColor = color
        invalidate()
    }

    /** The dot radius in dp. */
    fun setRadius(context: Context, radiusDp: Int) {
        radius = DensityUtils.dp2px(radiusDp.toFloat())
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width is every diameter plus one spacing between neighbours plus padding: 5 dots of
        // radius r and spacing s need 10r + 4s; no dots leave just the padding.
        val width = circleCount * radius * 2 + Math.max(0, circleCount - 1) * circleSpacing + paddingLeft + paddingRight
        val height = radius * 2 + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val rowWidth = circleCount * radius * 2 + Math.max(0, circleCount - 1) * circleSpacing
        // The row is centred in the actual width, which may differ from the measured one, and
        // startX is the first dot's centre, one radius in from the row's left edge.
        val startX = (width - rowWidth) / 2f + radius
        for (i in 0 until circleCount) {
            paint.color = if (i == selected) circleColor else normalColor
            canvas.drawCircle(startX + i * (radius * 2 + circleSpacing), height / 2f, radius.toFloat(), paint)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        selected = position
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
