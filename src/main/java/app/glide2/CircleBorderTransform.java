/*
 * Crops a bitmap to a centered circle and strokes a colored ring around its edge. The border width
 * is given in dp and converted to pixels once in the constructor using the system display density,
 * and the stroke paint is built there too. transform ignores the requested output size and returns
 * a square whose side is the shorter source side minus half the border width. Equality, hash and
 * disk cache key depend on the pixel border width and the tag, not on the border color.
 */
package app.glide2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;
import java.util.Objects;

/**
 * 带边框的圆
 */
public class CircleBorderTransform extends BitmapTransformation {
    public String tag;

    public CircleBorderTransform(String tag, double borderWidthDp, int borderColor) {
        this.tag = tag;
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Uses the system resources' density, so 2 dp on a 3.0-density display becomes 6 px.
        borderWidth = metrics.density * borderWidthDp;
        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth((float) borderWidth);
    }

    public Paint borderPaint;
    public double borderWidth;

    public final Bitmap cropCircle(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        // Example: a 400x300 source with a 6 px border gives size (int)(300 - 3) = 297, cut from
        // offsets x = 51 and y = 1.
        int size = (int) (Math.min(source.getWidth(), source.getHeight()) - (borderWidth / 2));
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // A null from the pool is covered by allocating a fresh bitmap of the same size.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader uses the squared crop at the result's size, so the circle shows the image
        // without scaling.
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (borderPaint != null) {
            // A stroke is centered on its path, so pulling the radius in by half the width keeps
            // the ring inside the bitmap; with r = 148.5 and a 6 px border the ring spans 142.5 to
            // 148.5.
            float borderRadius = (float) (r - borderWidth / 2);
            canvas.drawCircle(r, r, borderRadius, borderPaint);
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (obj instanceof CircleBorderTransform) {
            CircleBorderTransform other = (CircleBorderTransform) obj;
            return Double.compare(other.borderWidth, borderWidth) == 0 && Objects.equals(tag, other.tag);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the rounded width and the tag, the same inputs as the disk cache key.
        return Objects.hash(KEY + "_" + Math.round(borderWidth) + "_" + tag);
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        return cropCircle(pool, source);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((KEY + "_" + Math.round(borderWidth) + "_" + tag).getBytes(CHARSET));
    }

    private final static String KEY = "cn.galvivo.utils.glide.GlideCircleBorderTransform";
}
