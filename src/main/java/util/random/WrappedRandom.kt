/*
 * Adapts a java.util.Random supplied by subclasses to kotlin.random.Random, forwarding each
 * overridden call to delegate.
 */
package util.random

import kotlin.random.Random

internal abstract class WrappedRandom : Random() {
    abstract val delegate: java.util.Random

    override fun nextBits(bitCount: Int): Int = delegate.nextInt().highBits(bitCount)

    override fun nextBoolean(): Boolean = delegate.nextBoolean()

    override fun nextBytes(array: ByteArray): ByteArray {
        delegate.nextBytes(array)
        return array
    }

    override fun nextDouble(): Double {
        return delegate.nextDouble()
    }

    override fun nextFloat(): Float {
        return delegate.nextFloat()
    }

    override fun nextInt(): Int {
        return delegate.nextInt()
    }

    override fun nextLong(): Long {
        return delegate.nextLong()
    }

    override fun nextInt(until: Int): Int = delegate.nextInt(until)

    /**
     * Keeps the top bitCount bits: bitCount 8 shifts right by 24. For bitCount 0 the shift by 32
     * is taken mod 32 and leaves the value whole, but the mask is 0, so the result is 0.
     */
    private fun Int.highBits(bitCount: Int): Int = this.ushr(32 - bitCount) and (-bitCount).shr(31)
}
