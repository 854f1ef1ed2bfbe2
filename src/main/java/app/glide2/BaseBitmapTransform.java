/*
 * Adapts Glide's resource-based Transformation to a simpler bitmap-in, bitmap-out hook for
 * subclasses. transform validates the requested size, resolves Target.SIZE_ORIGINAL
 * (Integer.MIN_VALUE) to the source bitmap's own dimensions, fetches Glide's shared bitmap pool
 * and calls transformBitmap with the application context. If the subclass hands back the same
 * bitmap, the original resource is returned unchanged; otherwise the new bitmap is wrapped in a
 * pool-backed resource.
 */
package app.glide2;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Util;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public abstract class BaseBitmapTransform implements Transformation<Bitmap> {

    @Override
    @NonNull
    public final Resource<Bitmap> transform(@NonNull Context context,
                                      @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        // Util.isValidDimensions accepts positive sizes or Target.SIZE_ORIGINAL, so zero or any
        // other negative size ends here with an exception.
        if (!Util.isValidDimensions(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth
                    + " or height: " + outHeight
                    + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }

        BitmapPool pool = Glide.get(context).getBitmapPool();
        Bitmap toTransform = resource.get();
        // Integer.MIN_VALUE means the original size
        int targetWidth = (outWidth == Integer.MIN_VALUE) ? toTransform.getWidth() : outWidth;
        int targetHeight = (outHeight == Integer.MIN_VALUE) ? toTransform.getHeight() : outHeight;
        Bitmap transformed = transformBitmap(context.getApplicationContext(), pool, toTransform, targetWidth,
                targetHeight);

        final Resource<Bitmap> result;
        // When nothing changed, the input resource is reused instead of wrapping the same bitmap
        // in a second resource.
        if (toTransform.equals(transformed)) {
            result = resource;
        } else {
            result = BitmapResource.obtain(transformed, pool);
        }
        return result;
    }

    /**
     * Subclasses produce the output here; width and height are already resolved to real pixel
     * sizes, and the pool is available for the output bitmap.
     */
    public abstract Bitmap transformBitmap(@NonNull Context context, @NonNull BitmapPool pool,
                                              @NonNull Bitmap toTransform, int outWidth, int outHeight);

    /**
     * Keeps the output at the source's density, so a bitmap drawn into a fresh pooled bitmap
     * displays at the same scale.
     */
    public void copyDensity(@NonNull Bitmap source, @NonNull Bitmap destination) {
        destination.setDensity(source.getDensity());
    }
}
