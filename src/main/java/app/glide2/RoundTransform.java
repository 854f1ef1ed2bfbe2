/*
 * Redraws a bitmap at its own size with rounded corners, clipping the image to a round rectangle
 * through a bitmap shader. The corner radius is given in dp and converted to pixels in the
 * constructor by DisplayUtils.dpToPx. transform ignores the requested output size. Equality, hash
 * and disk cache key combine the pixel radius and the tag, so instances with the same values reuse
 * the same cached output.
 */
package app.glide2;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;
import java.util.Objects;

import app.util2.DisplayUtils;

/**
 * 圆角
 */
public class RoundTransform extends BitmapTransformation {
    public String tag;
    public float radius = 0f;

    public RoundTransform(String tag, int radius) {
        this.tag = tag;
        // Stores the converted pixel radius, so equals and the cache key compare pixel values
        // rather than the dp passed in.
        this.radius = DisplayUtils.dpToPx(radius);
    }

    public final Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }

        // Same size as the source, so the shader maps pixels one to one; a null from the pool is
        // covered by allocating a fresh bitmap.
        Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
        // Drawing the whole source rectangle with equal x and y radii rounds all four corners by
        // the same amount.
        canvas.drawRoundRect(rect, radius, radius, paint);
        return bitmap;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (obj instanceof RoundTransform) {
            RoundTransform other = (RoundTransform) obj;
            return Float.compare(other.radius, radius) == 0 && Objects.equals(tag, other.tag);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(KEY + "_" + Math.round(radius) + "_" + tag);
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        return roundCorners(pool, source);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((KEY + "_" + Math.round(radius) + "_" + tag).getBytes(CHARSET));
    }

    private final static String KEY = "cn.galvivo.utils.glide.GlideRoundTransform";
}
