package app.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory

internal abstract class BitmapDecoder<T> {

    /**
     * Decoding a [T] into [Bitmap] with scaling, which will first decode the image bounds, then
     * calculate the [BitmapFactory.Options.inSampleSize], and decode the [T] again with
     * calculated in sample size.
     */
    fun decodeScaled(source: T, reqWidth: Int, reqHeight: Int): Bitmap? {
        val options = BitmapFactory.Options().apply {
            // A bounds-only first pass runs only with positive targets; otherwise the first decode
            // is the full image and is returned directly.
            inJustDecodeBounds = reqWidth > 0 && reqHeight > 0
            inPreferredConfig = Bitmap.Config.RGB_565
        }

        val result = decode(source, options)
        if (!options.inJustDecodeBounds) {
            return result
        }

        options.inSampleSize = SampleSizeCalculator.calculateInSampleSize(options, reqWidth, reqHeight)
        // Must be cleared before the second decode, or that decode also returns no pixels.
        options.inJustDecodeBounds = false

        return decode(source, options)
    }

    abstract fun decode(data: T, ops: BitmapFactory.Options): Bitmap?

}
