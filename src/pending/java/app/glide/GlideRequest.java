/*
 * Subclasses Glide's RequestBuilder so that every chained call on a request returns a GlideRequest
 * with its transcode type kept. Each method other than the constructors and z0 forwards to the
 * same superclass method and casts the result back. z0 instead builds a new File-typed request
 * from this one through the copying constructor. GlideRequests.a creates instances through the
 * four-argument constructor.
 */
package app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * Builds a request of transcodeClass from an existing builder; z0 uses it to give a request
     * the File type.
     */
    public GlideRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> s0(@Nullable RequestListener<TranscodeType> requestListener) {
        // Because of erasure, the cast checks only that the superclass returned a GlideRequest,
        // not its TranscodeType; any other class throws ClassCastException, and the same holds for
        // the casts below.
        return (GlideRequest<TranscodeType>) super.s0(requestListener);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> b(@NonNull BaseRequestOptions<?> requestOptions) {
        return (GlideRequest<TranscodeType>) super.b(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> i() {
        return (GlideRequest<TranscodeType>) super.i();
    }

    /**
     * Returns a GlideRequest so a copied request keeps the subclass's chained return types.
     */
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> k(@NonNull Class<?> clazz) {
        return (GlideRequest<TranscodeType>) super.k(clazz);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> l(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.l(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> m() {
        return (GlideRequest<TranscodeType>) super.m();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> n(@NonNull DownsampleStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.n(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> o(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.o(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> p() {
        return (GlideRequest<TranscodeType>) super.p();
    }

    /**
     * Does not forward to super.z0: it wraps this request in a new GlideRequest of File and
     * applies RequestBuilder.P through b, so the result is a different object typed File while the
     * receiver keeps its own type.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<File> z0() {
        return new GlideRequest<>(File.class, this).b(RequestBuilder.P);
    }

    /**
     * GlideRequests.a calls this with the manager's own fields and the requested transcode class.
     */
    public GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> H0(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.H0(requestListener);
    }

    /**
     * I0 and J0 take nullable thumbnail arguments, a Drawable or a File, and pass them through
     * unchanged.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> I0(@Nullable Drawable thumbnail) {
        return (GlideRequest<TranscodeType>) super.I0(thumbnail);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> J0(@Nullable File thumbnail) {
        return (GlideRequest<TranscodeType>) super.J0(thumbnail);
    }

    /**
     * The Integer may be null and is annotated as either a drawable or a raw resource id.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> K0(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.K0(resourceId);
    }

    /**
     * L0 takes an untyped Object, unlike the String and byte[] overloads M0 and N0.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> L0(@Nullable Object model) {
        return (GlideRequest<TranscodeType>) super.L0(model);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> M0(@Nullable String model) {
        return (GlideRequest<TranscodeType>) super.M0(model);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> N0(@Nullable byte[] model) {
        return (GlideRequest<TranscodeType>) super.N0(model);
    }

    @Override
    @NonNull
    public GlideRequest<TranscodeType> V() {
        return (GlideRequest<TranscodeType>) super.V();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> W() {
        return (GlideRequest<TranscodeType>) super.W();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> X() {
        return (GlideRequest<TranscodeType>) super.X();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> Y() {
        return (GlideRequest<TranscodeType>) super.Y();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> b0(int width, int height) {
        return (GlideRequest<TranscodeType>) super.b0(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> c0(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.c0(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> d0(@NonNull Priority priority) {
        return (GlideRequest<TranscodeType>) super.d0(priority);
    }

    /**
     * As in GlideOptions, Y binds the value type to the option type at compile time.
     */
    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequest<TranscodeType> i0(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideRequest<TranscodeType>) super.i0(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> j0(@NonNull Key signature) {
        return (GlideRequest<TranscodeType>) super.j0(signature);
    }

    /**
     * The 0 to 1 range on percent is a lint hint only; values outside it are passed on unchecked.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> k0(@FloatRange(from = 0.0D, to = 1.0D) float percent) {
        return (GlideRequest<TranscodeType>) super.k0(percent);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> l0(boolean onlyRetrieveFromCache) {
        return (GlideRequest<TranscodeType>) super.l0(onlyRetrieveFromCache);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> o0(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.o0(transformation);
    }

    /**
     * The varargs Transformation array is handed to the superclass as one array, in the order
     * given.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> q0(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideRequest<TranscodeType>) super.q0(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> r0(boolean isRequired) {
        return (GlideRequest<TranscodeType>) super.r0(isRequired);
    }
}
