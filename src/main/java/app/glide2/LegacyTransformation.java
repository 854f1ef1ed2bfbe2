package app.glide2;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;
import java.util.Objects;

/**
 * Circle crop of the old loaders (ImageLoader's deprecated loadTransformedImage*): the centre of the
 * image cut to a circle, the sibling of CircleBorderTransform without a border. Like its siblings it
 * is keyed by a tag (the url), so two transforms are the same cache entry only for the same tag.
 */
public class LegacyTransformation extends BitmapTransformation {
    public String tag;

    public LegacyTransformation(String tag) {
        this.tag = tag;
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, source, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LegacyTransformation) {
            return Objects.equals(tag, ((LegacyTransformation) obj).tag);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(KEY + "_" + tag);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((KEY + "_" + tag).getBytes(CHARSET));
    }

    private static final String KEY = "cn.galvivo.utils.glide.GlideCircleTransform";
}
