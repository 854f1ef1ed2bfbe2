/*
 * Draws a filled circle sized as one of five cells across the screen and clips it to a strip of
 * its lower half. The constructor sets the color and the radius itemSize. onMeasure asks for a
 * square twice that radius. onDraw takes the circle's vertical center from the width, so it
 * assumes a square.
 */
package cn.galvivo.modules.group.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import cn.galvivo.util.dpToPx
import app.richtext.DisplayUtils

class CircleHalfView : View {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var itemSize = 28f.dpToPx()
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        paint.color = Color.parseColor("#f0201e")
        paint.strokeWidth = 1f.dpToPx().toFloat()
        paint.isAntiAlias = true

        // With a 1080px screen and 3px per dp, this gives (1080 - 126 - 48 - 96) / 5 / 2 = 81px.
        itemSize = (DisplayUtils.getScreenWidth(context) - 42f.dpToPx() - 16f.dpToPx() - (8f.dpToPx() * 4)) / 5 / 2
    }

    override fun onDraw(canvas: Canvas) {

        // At height 162, radius 81 and 12dp = 36px, the visible strip runs from y 117 to y 162.
        canvas.clipRect(0f, ((height - itemSize * 2) / 2) + itemSize + 12f.dpToPx(), width.toFloat(), ((height - itemSize * 2) / 2) + itemSize * 2)
        canvas.drawCircle(width / 2.toFloat(), width / 2.toFloat(), width / 2.toFloat(), paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Requests a square size from the item diameter.
        val w: Int = (itemSize * 2).toInt()
        val widthSize: Int = resolveSize(w, widthMeasureSpec)
        val heightSize: Int = resolveSize(w, heightMeasureSpec)
        setMeasuredDimension(widthSize, heightSize)
    }

}
