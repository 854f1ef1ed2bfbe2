package cn.galvivo.util

import android.graphics.Bitmap
import android.util.LruCache

/**
 * Bitmaps kept in memory by URL (gift icons), up to an eighth of the heap, counted in KB.
 */
object LruCacheUtil {

    private val cache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
    }

    fun getBitmapFromMemCache(key: String): Bitmap? = cache.get(key)

    fun addBitmapToMemCache(key: String, bitmap: Bitmap) {
        if (cache.get(key) == null) {
            cache.put(key, bitmap)
        }
    }
}
