package util

/**
 * The smaller of two byte counts (Utf8Kt reads at most 64 bytes of a buffer with it). No file
 * holds this object; written from that call.
 */
object RandomUtil {
    @JvmStatic
    fun min(a: Long, b: Long): Long = if (a <= b) a else b
}
