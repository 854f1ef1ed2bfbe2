/*
 * Keeps a row of `TextColumn` objects, a per-character width cache, and two font metrics: bottom
 * minus top in `d` and minus top in `e`. `h` rebuilds the columns for a new target text, asking
 * the char order manager for each position's order and direction. `k` then walks the columns right
 * to left, and `b` draws them left to right. `l` clears the width cache and rereads the metrics,
 * so widths measured with an earlier paint state are dropped.
 */
package com.yy.mobile.rollingtextview

import android.graphics.Canvas
import android.graphics.Paint

internal class d_2(
    private val textPaint: Paint,
    private val charOrderManager: a_2
) {
    private val a: MutableMap<Char, Float> = LinkedHashMap(36)
    private val b: MutableList<TextColumn> = ArrayList()
    private var c: List<List<Char>> = emptyList()

    private var d = 0f
    private var e = 0f

    init {
        l()
    }

    fun a(c: Char, textPaint: Paint): Float = when {
        // The null char measures as zero width and is never cached.
        c == '\u0000' -> 0f
        a.containsKey(c) -> a[c]!!
        else -> {
            val w = textPaint.measureText(c.toString())
            a[c] = w
            w
        }
    }

    fun b(canvas: Canvas) {
        for (col in b) {
            col.b(canvas)
            // The canvas is not restored here, so each column draws one column width further right
            // than the last.
            canvas.translate(col.e(), 0f)
        }
    }

    fun c(): CharArray = CharArray(b.size) { b[it].d() }

    fun d(): Float = b.map { it.e() }.sum()

    fun e(): Float = e

    fun f(): Float = d

    fun g() {
        b.forEach { it.k() }
        charOrderManager.b()
    }

    fun h(targetText: CharSequence) {
        // Columns whose width truncates to zero are dropped before the current text is read back.
        b.removeAll { it.e().toInt() == 0 }
        val current = String(c())
        val total = maxOf(current.length, targetText.length)
        charOrderManager.c(current, targetText)

        for (i in 0 until total) {
            val (order, direction) = charOrderManager.d(current, targetText, i)
            // Existing columns stay right-aligned. For current length 2 and target length 4, total
            // is 4: indices 0 and 1 get new columns, and after those inserts the old columns sit
            // at 2 and 3 and are reused. If current is longer, the threshold is 0 and every index
            // reuses a column.
            if (i >= total - current.length) {
                b[i].m(order, direction)
            } else {
                b.add(i, TextColumn(this, textPaint, order, direction))
            }
        }
        // Saves each column's char list so `k` can pass them to the order manager.
        c = b.map { it.c() }
    }

    fun i(e: Float) {
        this.e = e
    }

    fun j(d: Float) {
        this.d = d
    }

    // Walks the columns from right to left, handing each column's result on to the next one.
    fun k(startOffset: Float) {
        var next = c_2(0, 0.0, startOffset)
        if (b.isNotEmpty()) {
            val iterator = b.listIterator(b.size)
            while (iterator.hasPrevious()) {
                val index = iterator.previousIndex()
                val column = iterator.previous()
                val offsets = charOrderManager.f(
                    next,
                    index,
                    c,
                    column.f()
                )
                // Each column's result becomes the `next` value for the column to its left.
                next = column.l(offsets.a(), offsets.b(), offsets.c())
            }
        }
    }

    fun l() {
        a.clear()
        val metrics = textPaint.fontMetrics
        j(metrics.bottom - metrics.top)
        i(-metrics.top)
        for (column in b) {
            column.j()
        }
    }

}
