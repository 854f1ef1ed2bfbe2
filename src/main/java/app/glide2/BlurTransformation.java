/*
 * Blurs images loaded through Glide: the source is first shrunk by the sampling factor into a
 * pooled ARGB_8888 bitmap, then blurred with the given radius. On Android Q and later the software
 * blur is used; on older versions RenderScript is tried first, falling back to software if it
 * throws RSRuntimeException. equals, hashCode and the disk cache key depend only on radius and
 * sampling.
 */
package app.glide2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

import app.blur.RenderScriptBlur;
import app.blur.SoftwareBlur;

public class BlurTransformation extends BaseBitmapTransform {

    private static final int MAX_RADIUS = 25;
    private static final int DEFAULT_DOWN_SAMPLING = 1;

    public final int radius;
    public final int sampling;

    public BlurTransformation() {
        this(MAX_RADIUS, DEFAULT_DOWN_SAMPLING);
    }

    public BlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public Bitmap transformBitmap(@NonNull Context context, @NonNull BitmapPool pool,
                                     @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Integer division: with sampling 4, a 1080x720 source becomes 270x180. Sampling must be
        // nonzero, and a sampling larger than a side gives a zero side.
        int scaledWidth = toTransform.getWidth() / sampling;
        int scaledHeight = toTransform.getHeight() / sampling;

        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

        copyDensity(toTransform, bitmap);

        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampling makes the full-size source, drawn at the origin, fill
        // the smaller bitmap, while FILTER_BITMAP_FLAG smooths the downscale.
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return SoftwareBlur.blur(bitmap, radius, true);
        }

        try {
            return RenderScriptBlur.blur(context, bitmap, radius);
        } catch (RSRuntimeException e) {
            return SoftwareBlur.blur(bitmap, radius, true);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BlurTransformation) {
            BlurTransformation other = (BlurTransformation) o;
            return ((BlurTransformation) o).radius == radius && other.sampling == sampling;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since equal radius and sampling give equal hashes; radius 25 and
        // sampling 1 give 737513610 + 25000 + 10 = 737538620.
        return 737513610 + radius * 1000
                + sampling * 10;
    }

    @Override
    public String toString() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key bytes change with radius and sampling, so cached blurred output is tied to these
        // settings.
        messageDigest.update(
                ("jp.wasabeef.glide.transformations.BlurTransformation.1" + radius + sampling).getBytes(CHARSET));
    }
}
