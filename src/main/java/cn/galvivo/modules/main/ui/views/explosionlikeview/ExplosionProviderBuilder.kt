package cn.galvivo.modules.main.ui.views.explosionlikeview

import android.content.Context

/**
 * The pictures of a like burst: the circle and dots, the diamonds, and the words, each a set of
 * drawables.
 */
class ExplosionProviderBuilder(private val context: Context) {
    private var circle = IntArray(0)
    private var diamond = IntArray(0)
    private var empty = IntArray(0)

    fun setCircle(drawables: IntArray) {
        circle = drawables
    }

    fun setDiamond(drawables: IntArray) {
        diamond = drawables
    }

    fun setEmpty(drawables: IntArray) {
        empty = drawables
    }

    fun build(): ExplosionProvider = ExplosionProvider(context, circle, diamond, empty)

    class ExplosionProvider(val context: Context, val circle: IntArray, val diamond: IntArray, val empty: IntArray)
}
