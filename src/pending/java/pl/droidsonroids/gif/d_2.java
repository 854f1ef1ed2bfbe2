/*
 * Helpers that put GIF resources and URIs into an ImageView as GifDrawable. c reads the GifView
 * style attributes, a freeze flag and a loop count, through b_2. a_2 also looks at the android src
 * and background attributes: a raw, drawable or mipmap resource is loaded as a GifDrawable through
 * e, and its id is kept only when that load fails. A non-negative loop count is then passed to the
 * view's current drawable and background when either is a GifDrawable. d loads a content URI and
 * reports whether it worked.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import me.panpf.sketch.gif.R;

public final class d_2 {

    /**
     * Resource types treated as possible GIF sources. Any other type makes e return false and
     * a_2.a return 0.
     */
    public static final List<String> a = Arrays.asList("raw", "drawable", "mipmap");

    /**
     * Drawables that are not GifDrawable, including null, are ignored.
     */
    public static void a(final int frameNumber, final Drawable dr) {
        if (dr instanceof GifDrawable) {
            ((GifDrawable) dr).q(frameNumber);
        }
    }

    /**
     * Ratio of the screen density to the resource density. DENSITY_DEFAULT counts as 160 dpi, and
     * DENSITY_NONE or a non-positive screen density gives 1. For example, a 160 dpi resource on a
     * 480 dpi screen gives 3.0.
     */
    public static float b(@NonNull final Resources resources, @DrawableRes @RawRes final int id) {
        final TypedValue value = new TypedValue();
        resources.getValue(id, value, true);
        int resourceDensity = value.density;
        if (resourceDensity == TypedValue.DENSITY_DEFAULT) {
            resourceDensity = 160;
        } else if (resourceDensity == TypedValue.DENSITY_NONE) {
            resourceDensity = 0;
        }
        DisplayMetrics dm = resources.getDisplayMetrics();
        final int targetDensity = dm.densityDpi;
        if (resourceDensity > 0 && targetDensity > 0) {
            return targetDensity / (float) resourceDensity;
        }
        return 1.0f;
    }

    public static a_2 c(ImageView imageView, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // In edit mode or without attributes, defaults are returned: no freeze, loop count -1 and
        // no resource ids.
        if (attrs != null && !imageView.isInEditMode()) {
            final a_2 gifAttributes = new a_2(imageView, attrs, defStyleAttr, defStyleRes);
            final int loopCount = gifAttributes.b;
            // -1 is the value when loopCount is absent, so only an explicit count is applied.
            if (loopCount >= 0) {
                a(loopCount, imageView.getDrawable());
                a(loopCount, imageView.getBackground());
            }
            return gifAttributes;
        } else {
            return new a_2();
        }
    }

    /**
     * Returns false for a null URI or when the content cannot be read as a GifDrawable.
     */
    public static boolean d(ImageView view, Uri uri) {
        if (uri != null) {
            try {
                view.setImageDrawable(new GifDrawable(view.getContext().getContentResolver(), uri));
                return true;
            } catch (IOException ignored) {
            }
        }
        return false;
    }

    public static boolean e(ImageView imageView, boolean isSrcAttribute, @DrawableRes @RawRes int resId) {
        final Resources resources = imageView.getResources();
        if (resources == null) {
            return false;
        }
        try {
            final String typeName = resources.getResourceTypeName(resId);
            // The type check runs before decoding. A missing resource or a decode failure returns
            // false and leaves the view unchanged.
            if (!a.contains(typeName)) {
                return false;
            }
            final GifDrawable drawable = new GifDrawable(resources, resId);
            if (isSrcAttribute) {
                imageView.setImageDrawable(drawable);
            } else {
                imageView.setBackground(drawable);
            }
            return true;
        } catch (IOException | Resources.NotFoundException re) {
            return false;
        }
    }

    public static class a_2 extends b_2 {

        /**
         * c and d hold the src and background ids that could not be loaded as GifDrawable, or 0
         * when there is none, the type does not match, or the load succeeded.
         */
        public final int c;
        public final int d;

        public a_2(ImageView imageView, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(imageView, attrs, defStyleAttr, defStyleRes);

            c = a(imageView, attrs, true);
            d = a(imageView, attrs, false);
        }

        /**
         * Reads the raw android:src or android:background attribute. The call to e both tests the
         * resource and, as a side effect, sets it on the view.
         */
        public static int a(ImageView imageView, AttributeSet attrs, boolean isSrcAttribute) {
            final int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", isSrcAttribute ? "src" : "background", 0);
            if (id > 0) {
                String type = imageView.getResources().getResourceTypeName(id);
                if (d_2.a.contains(type)) {
                    if (d_2.e(imageView, isSrcAttribute, id)) {
                        // 0 means the GifDrawable is already on the view. A returned id names a
                        // GIF-type resource that failed to load.
                        return 0;
                    } else {
                        return id;
                    }
                }
            }
            return 0;
        }

        /**
         * Default instance with no ids, keeping b_2's defaults of no freeze and loop count -1.
         */
        public a_2() {
            c = 0;
            d = 0;
        }
    }

    public static class b_2 {
        public boolean a = false;
        public final int b;

        public b_2(View v, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            // Values are resolved from attrs, the default style attribute and the default style
            // resource. The TypedArray is recycled once both values are read.
            final TypedArray array = v.getContext().obtainStyledAttributes(attrs, R.styleable.GifView, defStyleAttr, defStyleRes);
            a = array.getBoolean(R.styleable.GifView_freezesAnimation, false);
            b = array.getInt(R.styleable.GifView_loopCount, -1);
            array.recycle();
        }

        public b_2() {
            b = -1;
        }
    }
}
