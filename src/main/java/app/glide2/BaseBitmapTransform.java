package app.glide2;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * Shared size checks and resource wrapping for bitmap transforms; subclasses only implement
 * transformBitmap.
 */
public abstract class BaseBitmapTransform implements na.h_2<Bitmap> {

    @Override
    @NonNull
    public final pa.j_2<Bitmap> transform(@NonNull Context context,
                                      @NonNull pa.j_2<Bitmap> resource, int outWidth, int outHeight) {
        // Rejects sizes that are neither positive nor the original-size marker.
        if (!ib.j_2.t(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth
                    + " or height: " + outHeight
                    + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }

        qa.d_2 pool = com.bumptech.glide.c_2.c(context).f();
        Bitmap toTransform = resource.get();
        // Integer.MIN_VALUE means the original size
        int targetWidth = (outWidth == Integer.MIN_VALUE) ? toTransform.getWidth() : outWidth;
        int targetHeight = (outHeight == Integer.MIN_VALUE) ? toTransform.getHeight() : outHeight;
        // Receives sizes already resolved to real pixel dimensions, never the marker.
        Bitmap transformed = transformBitmap(context.getApplicationContext(), pool, toTransform, targetWidth,
                targetHeight);

        final pa.j_2<Bitmap> result;
        // When the subclass hands back the same bitmap, the original resource is returned
        // unchanged rather than wrapped again.
        if (toTransform.equals(transformed)) {
            result = resource;
        } else {
            result = wa.e_2.c(transformed, pool);
        }
        return result;
    }

    public abstract Bitmap transformBitmap(@NonNull Context context, @NonNull qa.d_2 pool,
                                              @NonNull Bitmap toTransform, int outWidth, int outHeight);

    public void copyDensity(@NonNull Bitmap source, @NonNull Bitmap destination) {
        destination.setDensity(source.getDensity());
    }
}
