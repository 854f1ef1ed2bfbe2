/*
 * Plans how one position rolls from an old character to a new one. It takes the run of characters
 * between them in the given ordering, scrolling down when moving forward and up when moving
 * backward.
 */
package app.rolling

import com.yy.mobile.rollingtextview.strategy.Direction

/**
 * 默认的scroll策略
 */
open class DefaultScrollStrategy : RollingStrategyBase() {

    override fun planScroll(fromC: Char, toC: Char, index: Int, chars: Iterable<Char>?): Pair<List<Char>, Direction> {

        var charsArray: List<Char>
        val scrollDirection: Direction

        if (fromC == toC) {
            charsArray = listOf(toC)
            scrollDirection = Direction.SCROLL_DOWN
        } else {
            // With no ordering, the plan is only the old and then the new character.
            if (chars == null) {
                charsArray = listOf(fromC, toC)
                scrollDirection = Direction.SCROLL_DOWN
            } else {
                val fromIndex = chars.indexOf(fromC)
                val toIndex = chars.indexOf(toC)
                // With chars 0-9, going from '3' to '6' gives [3,4,5,6] scrolling down, and going
                // from '6' to '3' reverses that slice to [6,5,4,3] scrolling up. A character
                // absent from chars has index -1, so the slice starts at the first element.
                if (fromIndex < toIndex) {
                    charsArray = sliceBetween(chars, fromIndex, toIndex)
                    scrollDirection = Direction.SCROLL_DOWN
                } else {
                    // 需要倒序
                    charsArray = sliceBetween(chars, toIndex, fromIndex).asReversed()
                    scrollDirection = Direction.SCROLL_UP
                }
            }// chars != null
        }
        return charsArray to scrollDirection
    }

    /**
     * Keeps the elements whose position lies within fromIndex..toIndex, both ends included, so the
     * target character is always in the list.
     */
    fun <T> sliceBetween(iterator: Iterable<T>, fromIndex: Int, toIndex: Int): MutableList<T> {
        val list = ArrayList<T>()
        var index = 0
        for (item in iterator) {
            // 滚动的时候，确保右端字符包含在数组里
            if (fromIndex > index || toIndex < index) {
                index++
                continue
            }
            list.add(item)
            index++
        }
        return list
    }

}
