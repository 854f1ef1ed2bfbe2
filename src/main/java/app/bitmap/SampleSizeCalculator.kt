/*
 * Picks a power-of-two BitmapFactory sample size from the decoded bounds, returning 1 when a
 * requested side is zero or negative or the image already fits.
 */
package app.bitmap

import android.graphics.BitmapFactory

internal object SampleSizeCalculator {

    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {

        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        var inSampleSize = 1

        if (reqHeight <= 0 || reqWidth <= 0) {
            return inSampleSize
        }

        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            // Doubling stops once either halved side divided by the size falls below the request.
            // For a 4000x3000 image and a 1000x750 request the size goes 1, 2, 4 and then stops,
            // because 375 < 750.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }
}
