/*
 * Factory for two scroll strategies, the default ranged one and one that jumps straight to the
 * target; each call builds a new instance.
 */
package app.rolling

import com.yy.mobile.rollingtextview.strategy.Direction

object ScrollStrategies {

    @JvmStatic
    fun createSingleCharStrategy(): ScrollStrategy {
        return object : RollingStrategyBase() {
            override fun planScroll(fromC: Char, toC: Char, index: Int, chars: Iterable<Char>?): Pair<List<Char>, Direction> {
                // Always a one-character list holding the new character and scrolling down,
                // whatever the old character or ordering.
                return listOf(toC) to Direction.SCROLL_DOWN
            }
        }
    }

    /**
     * 创建默认策略
     *
     * @return 默认策略
     */
    @JvmStatic
    fun createDefaultStrategy(): ScrollStrategy {
        return DefaultScrollStrategy()
    }

}
