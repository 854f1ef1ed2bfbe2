/*
 * Decodes the image file at the given path, using the bounds-only and sample-size options that
 * decodeScaled sets.
 */
package app.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory

internal object FilePathBitmapDecoder : BitmapDecoder<String>() {

    override fun decode(data: String, ops: BitmapFactory.Options): Bitmap? {
        return BitmapFactory.decodeFile(data, ops)
    }

}
