/*
 * Guesses whether a buffer holds text. It copies a byteCount-long prefix without consuming the
 * buffer and decodes up to 16 code points from it. It returns false on a non-whitespace control
 * character, or on an EOFException from a truncated sequence.
 */
package utf8

import util.RandomUtil
import okio.Buffer
import java.io.EOFException

fun Buffer.isProbablyUtf8(): Boolean {
    try {
        val prefix = Buffer()
        val byteCount = RandomUtil.min(size, 64)
        copyTo(prefix, 0, byteCount)
        for (i in 0 until 16) {
            if (prefix.exhausted()) {
                break
            }
            val codePoint = prefix.readUtf8CodePoint()
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                return false
            }
        }
        return true
    } catch (_: EOFException) {
        return false // Truncated UTF-8 sequence.
    }
}
