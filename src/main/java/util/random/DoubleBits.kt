/*
 * Scales (high shl 27) + low by 2^-53; for example, high 1 and low 0 give 2^-26.
 */
package util.random

/**
 * 把高位和低位拼成一个53位的整数，再除以2^53得到双精度数
 */
@Suppress("NOTHING_TO_INLINE")
internal inline fun combineToDouble(high: Int, low: Int): Double {
    return ((high.toLong() shl 27) + low) / (1L shl 53).toDouble()
}
