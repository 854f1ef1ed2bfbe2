/*
 * Each call runs one blur in a fresh RenderScript context. The bitmap is copied into an input
 * allocation, blurred by the intrinsic into an output allocation of the same type, and copied
 * back. Every native object is then released in the finally block.
 */
package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur through RenderScript's intrinsic blur. The result is written back into the given
 * bitmap, which is returned. The intrinsic accepts radii from 1 to 25.
 */
public class RenderScriptBlur {

    public static Bitmap blur(Context context, Bitmap bitmap, int radius) throws RSRuntimeException {
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blur = null;
        try {
            rs = RenderScript.create(context);
            rs.setMessageHandler(new RenderScript.RSMessageHandler());
            // Copies the bitmap's pixels into an allocation the script reads. No mipmaps are
            // built, because only the full-size image is blurred.
            input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            // The output has the same type (size and element) as the input, so copyTo can write it
            // straight back into the bitmap.
            output = Allocation.createTyped(rs, input.getType());
            blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            blur.setInput(input);
            // A radius outside the intrinsic's range makes this call throw before any pixel is
            // written.
            blur.setRadius(radius);
            blur.forEach(output);
            output.copyTo(bitmap);
        } finally {
            // Runs on success and on failure, so a thrown exception still frees what was made.
            // Each object is null-checked because creation may have stopped part-way.
            if (rs != null) {
                rs.destroy();
            }
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (blur != null) {
                blur.destroy();
            }
        }
        return bitmap;
    }
}
