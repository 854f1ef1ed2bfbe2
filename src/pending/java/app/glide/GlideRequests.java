/*
 * Subclasses Glide's RequestManager so that the requests it starts are typed as GlideRequest and
 * the options it stores are GlideOptions. a builds each GlideRequest directly from this manager,
 * while the other loaders forward to the superclass and cast its result.
 */
package app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequests extends RequestManager {
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * These casts assume the superclass returns a GlideRequest; erasure means only that class is
     * checked, so any other class throws ClassCastException.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> j(@Nullable File model) {
        return (GlideRequest<Drawable>) super.j(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> k(@DrawableRes @Nullable @RawRes Integer model) {
        return (GlideRequest<Drawable>) super.k(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> l(@Nullable String model) {
        return (GlideRequest<Drawable>) super.l(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> m(@Nullable byte[] model) {
        return (GlideRequest<Drawable>) super.m(model);
    }

    // Plain options are wrapped into GlideOptions before being stored
    @Override
    public void r(@NonNull RequestOptions toSet) {
        // A GlideOptions argument is passed on as it is, keeping its own settings. Any other
        // RequestOptions is applied through b to a fresh GlideOptions, so super.r only ever
        // receives a GlideOptions.
        if (toSet instanceof GlideOptions) {
            super.r(toSet);
        } else {
            super.r(new GlideOptions().b(toSet));
        }
    }

    /**
     * Field b fills the Glide parameter of the four-argument GlideRequest constructor and c fills
     * the Context parameter; the requested resourceClass becomes the transcode type.
     */
    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequest<ResourceType> a(@NonNull Class<ResourceType> resourceClass) {
        return new GlideRequest<>(b, this, resourceClass, c);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Bitmap> b() {
        return (GlideRequest<Bitmap>) super.b();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> c() {
        return (GlideRequest<Drawable>) super.c();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable> d() {
        return (GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable>) super.d();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> i(@Nullable Drawable model) {
        return (GlideRequest<Drawable>) super.i(model);
    }
}
