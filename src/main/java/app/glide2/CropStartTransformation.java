/*
 * Scales a bitmap uniformly until it covers the requested output size and anchors it at the
 * top-left corner, so anything past the right or bottom edge is cut off. transform asks Glide's
 * pool for an output-sized bitmap with the source's config and draws into it through cropToBounds,
 * which allocates a new bitmap if none is given. Instances compare equal, and share cache keys, by
 * tag alone; two transforms whose tag is null are never equal.
 */
package app.glide2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import androidx.annotation.Nullable;

import java.security.MessageDigest;
import java.util.Objects;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

public class CropStartTransformation extends BitmapTransformation {
    public String tag;

    public CropStartTransformation(String tag) {
        this.tag = tag;
    }

    /**
     * Scales the image so that it fills width x height and draws it from the top-left corner,
     * cutting off whatever exceeds the bounds.
     */
    public final Bitmap cropToBounds(Bitmap inBitmap, Bitmap toTransform, int width, int height) {
        float scaleX = width * 1.0f / toTransform.getWidth();
        float scaleY = height * 1.0f / toTransform.getHeight();
        float scale;
        // Cross-multiplied aspect comparison: a relatively wider source uses the height scale, so
        // the height fits exactly and the width overflows. Example: 400x200 into 100x100 gives
        // 40000 > 20000, scale = 0.5, drawn as 200x100 with the right half cut off.
        if (toTransform.getWidth() * height > width * toTransform.getHeight()) {
            scale = scaleY;
        } else {
            scale = scaleX;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // 按比例切取
        Bitmap rc = inBitmap != null ? inBitmap : Bitmap.createBitmap(width, height, getSafeConfig(toTransform));
        // Carries the source's hasAlpha flag onto the target so transparency is handled the same
        // way in the output.
        TransformationUtils.setAlpha(toTransform, rc);
        Canvas canvas = new Canvas(rc);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(toTransform, matrix, paint);
        return rc;
    }

    public final Bitmap.Config getSafeConfig(Bitmap bitmap) {
        // getConfig can return null for some bitmaps, so ARGB_8888 is the fallback.
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }


    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (obj instanceof CropStartTransformation) {
            CropStartTransformation other = (CropStartTransformation) obj;
            return tag != null && other.tag != null && tag.equals(other.tag);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(KEY + "_" + tag);
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap inBitmap, int outWidth, int outHeight) {
        // The reusable bitmap is sized to the requested output, so the result measures outWidth by
        // outHeight whether or not the pool supplies one.
        Bitmap toReuse = pool.get(
                outWidth, outHeight, getSafeConfig(inBitmap));
        Bitmap transformed = cropToBounds(toReuse, inBitmap, outWidth, outHeight);
        if (toReuse != null && toReuse != transformed) {
            toReuse.recycle();
        }
        return transformed;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((KEY + "_" + tag).getBytes(CHARSET));
    }

    private static final String KEY = "cn.galvivo.utils.glide.CropStartTransformation";
}
