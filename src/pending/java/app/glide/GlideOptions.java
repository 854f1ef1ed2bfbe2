/*
 * Subclasses Glide's RequestOptions so that chained option calls return GlideOptions instead of
 * the base type. Each override passes its arguments unchanged to the same superclass method and
 * casts the result, adding no behaviour of its own. GlideRequests relies on this type when it
 * stores options.
 */
package app.glide;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideOptions extends RequestOptions {

    /**
     * The cast assumes the superclass returns a GlideOptions, and any other object makes it throw
     * ClassCastException; the same holds for every override below.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideOptions k(@NonNull Class<?> clazz) {
        return (GlideOptions) super.k(clazz);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions l(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.l(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions n(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.n(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions o(@DrawableRes int resourceId) {
        return (GlideOptions) super.o(resourceId);
    }

    @Override
    @NonNull
    public GlideOptions V() {
        return (GlideOptions) super.V();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions W() {
        return (GlideOptions) super.W();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions X() {
        return (GlideOptions) super.X();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions Y() {
        return (GlideOptions) super.Y();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions b0(int width, int height) {
        return (GlideOptions) super.b0(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions c0(@DrawableRes int resourceId) {
        return (GlideOptions) super.c0(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions d0(@NonNull Priority priority) {
        return (GlideOptions) super.d0(priority);
    }

    /**
     * The type variable Y ties the value's type to the option's type, so a mismatched pair fails
     * to compile.
     */
    @Override
    @CheckResult
    @NonNull
    public <Y> GlideOptions i0(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideOptions) super.i0(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions j0(@NonNull Key signature) {
        return (GlideOptions) super.j0(signature);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions k0(@FloatRange(from = 0.0D, to = 1.0D) float percent) {
        return (GlideOptions) super.k0(percent);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions l0(boolean skip) {
        return (GlideOptions) super.l0(skip);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions o0(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.o0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions r0(boolean isRequired) {
        return (GlideOptions) super.r0(isRequired);
    }

    /**
     * GlideRequests.r calls this on a fresh GlideOptions to turn a plain RequestOptions into this
     * type.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideOptions b(@NonNull BaseRequestOptions<?> requestOptions) {
        return (GlideOptions) super.b(requestOptions);
    }

    @Override
    @NonNull
    public GlideOptions h() {
        return (GlideOptions) super.h();
    }

    @Override
    @CheckResult
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }
}
