/*
 * Decodes the whole byte array, from offset zero through its full length, with the options
 * prepared by decodeScaled.
 */
package app.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory

internal object ByteArrayBitmapDecoder : BitmapDecoder<ByteArray>() {
    override fun decode(data: ByteArray, ops: BitmapFactory.Options): Bitmap? {
        return BitmapFactory.decodeByteArray(data, 0, data.size, ops)
    }
}
