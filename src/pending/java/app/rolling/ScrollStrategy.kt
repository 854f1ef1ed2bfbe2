/*
 * Contract for an animated rolling-text strategy: it builds an animator for a position, computes
 * the list of characters to scroll through together with a direction, and can be prepared and
 * reset.
 */
package app.rolling

import com.yy.mobile.rollingtextview.b_2
import com.yy.mobile.rollingtextview.c_2
import com.yy.mobile.rollingtextview.strategy.Direction

/**
 * 动画滚动对应的策略interface
 */
interface ScrollStrategy {
    fun createAnimator(host: c_2,
                       index: Int,
                       charsList: List<List<Char>>,
                       scrollPix: Int): b_2

    /**
     * 计算出滚动策略：需要滚动的字符数组和滚动方向
     */
    fun computeScrollPlan(
            oldText: CharSequence,
            newText: CharSequence,
            longestTextLength: Int,
            charsList: List<Collection<Char>>
    ): Pair<List<Char>, Direction>

    /**
     * Takes the same old text, new text and per-position character sets as computeScrollPlan, but
     * returns nothing.
     */
    fun prepare(oldText: CharSequence, newText: CharSequence, charsList: List<Collection<Char>>)

    fun reset()
}
