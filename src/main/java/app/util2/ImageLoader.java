/*
 * Starts Glide image loads into image views, view backgrounds or caller-supplied targets, choosing
 * per method the placeholder, error image, disk cache strategy, decode type and transformation.
 * Almost every loader returns early on a null context or view or an empty url (isEmptyUrl). It
 * also skips the load when the context is an Activity that ActivityUtils reports as not alive,
 * since Glide.with rejects a destroyed Activity. Many public methods are alternate names that
 * forward to one another. The FromPath variants first pass the path through toFullUrl, while
 * loadImage and its error variants use toImageUrl. The string helpers at the end decide how a bare
 * path becomes a full address, and no state is kept between calls.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestFutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import app.glide2.BlurTransformation;
import app.glide2.CircleBorderTransform;
import app.glide2.CropStartTransformation;
import app.glide2.LegacyTransformation;
import app.glide2.RoundTransform;

import cn.galvivo.utilcode.util.ActivityUtils;

import config.AppConfig;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.UUID;

import target.BitmapLoadTarget;

/**
 * 图片加载工具类
 */
public class ImageLoader {
    
    // ===== 1. 基础加载方法 =====
    
    /**
     * 加载背景图片
     */
    public static void loadBackground(Context context, String url, int placeholderResId, View targetView) {
        // The url is loaded as given, with no toImageUrl or toFullUrl completion, so a bare
        // relative path reaches Glide unchanged.
        if (context == null || url == null || isEmptyUrl(url)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        // A CustomTarget is needed because the result becomes the view's background, which
        // into(ImageView) never sets. dontAnimate shows the drawable without a transition.
        Glide.with(context).load(url)
                .placeholder(placeholderResId)
                .dontAnimate()
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        if (targetView != null) {
                            targetView.setBackground(resource);
                        }
                    }
                    
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // Glide calls onLoadCleared when it takes the drawable back, so swapping
                        // in the placeholder stops the view from drawing a released resource.
                        if (targetView != null) {
                            targetView.setBackground(placeholder);
                        }
                    }
                });
    }
    
    /**
     * 加载图片到 ImageView，路径按图片域名补全
     */
    public static void loadImage(Context context, String url, int placeholderResId, ImageView imageView) {
        // Unlike loadBackground, the url is then completed by toImageUrl, so "a.png" with no
        // scheme becomes the image domain joined with "a.png".
        if (context == null || imageView == null || isEmptyUrl(url)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        String imageUrl = toImageUrl(url);
        
        // RESOURCE keeps the decoded, resized result on disk rather than the original bytes, so a
        // later load at the same size skips decoding, while a different target size needs the
        // source again.
        Glide.with(context)
                .load(imageUrl)
                .placeholder(placeholderResId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imageView);
    }
    
    /**
     * loadImage, and an empty url shows the placeholder rather than leaving the view's last image
     * (the visitor card's three icons).
     */
    public static void loadImageWithDefaults(Context context, String url, int placeholderResId, ImageView imageView) {
        // With a null view the call falls through to loadImage, which returns at once. Only a
        // non-null view with an empty url gets the placeholder set directly, without Glide.
        if (imageView != null && isEmptyUrl(url)) {
            imageView.setImageResource(placeholderResId);
            return;
        }
        loadImage(context, url, placeholderResId, imageView);
    }

    /** loadImage with an image for a failed load too. */
    public static void loadImageWithPlaceholder(Context context, String url, int placeholderResId, int errorResId, ImageView imageView) {
        // Same guards and toImageUrl completion as loadImage. errorResId is shown only when
        // Glide's load fails; an empty url returns before anything is drawn.
        if (context == null || imageView == null || isEmptyUrl(url)) {
            return;
        }
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        Glide.with(context)
                .load(toImageUrl(url))
                .placeholder(placeholderResId)
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imageView);
    }

    /**
     * Loads the image into the view with nothing shown while it loads; errorResId shows when it
     * can't be had (or the url is empty). The feedback thread's avatars and images call it.
     */
    public static void loadImageNoPlaceholder(Context context, String url, int errorResId, ImageView imageView) {
        // The order matters: context and view are checked first, then the Activity, and only after
        // that does an empty url set errorResId directly, so a dead Activity leaves the view
        // untouched.
        if (context == null || imageView == null) {
            return;
        }
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        if (isEmptyUrl(url)) {
            imageView.setImageResource(errorResId);
            return;
        }
        Glide.with(context)
                .load(toImageUrl(url))
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imageView);
    }

    /**
     * 加载本地资源图片
     */
    public static void loadResourceId(Context context, int resourceId, ImageView imageView) {
        // A resource id of 0 or below is rejected, since Android resource ids are positive and 0
        // names no resource.
        if (context == null || imageView == null || resourceId <= 0) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        // Glide picks the drawable type for the id, so an animated resource can stay animated;
        // loadResourceBitmap below asks for a still Bitmap instead.
        Glide.with(context).load(resourceId).into(imageView);
    }
    
    /**
     * 加载本地资源 Bitmap
     */
    public static void loadResourceBitmap(Context context, int resourceId, ImageView imageView) {
        if (context == null || imageView == null || resourceId <= 0) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        // asBitmap decodes to a single still Bitmap, so an animated source shows only its first
        // frame.
        Glide.with(context).asBitmap().load(resourceId).into(imageView);
    }
    
    /**
     * 加载本地文件
     */
    public static void loadLocalFile(Context context, String filePath, int placeholderResId, ImageView imageView) {
        // filePath goes through resolveLocalPath, which keeps scheme addresses, turns an existing
        // file into its absolute path and otherwise prefixes the static domain.
        if (context == null || imageView == null || isEmptyUrl(filePath)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        // The catch only covers exceptions thrown while the request is built and started. A load
        // that fails later is reported by Glide and never reaches it.
        try {
            String imageUrl = resolveLocalPath(filePath);
            // AUTOMATIC lets Glide choose per source: for local data it caches the decoded result,
            // for remote data the original bytes.
            Glide.with(context)
                    .load(imageUrl)
                    .placeholder(placeholderResId)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 加载本地文件 Bitmap
     */
    public static void loadLocalFileBitmap(Context context, String filePath, int placeholderResId, ImageView imageView) {
        if (context == null || imageView == null || isEmptyUrl(filePath)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        try {
            String imageUrl = resolveLocalPath(filePath);
            // asGif asks Glide for a GifDrawable, so the source is decoded with the animated GIF
            // decoder.
            Glide.with(context)
                    .asGif()
                    .load(imageUrl)
                    .placeholder(placeholderResId)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // ===== 2. 带变换的加载方法 =====
    
    /** A user's head picture (the same-city feed's makers, LocationFeedAdapter), round as loadCircleImage. */
    public static void loadImageWithKeyTransform(Context context, String url, int placeholderResId, ImageView imageView) {
        // Forwards unchanged to loadCircleImage, so the url is used as given, with that method's
        // guards.
        loadCircleImage(context, url, placeholderResId, imageView);
    }

    /**
     * 加载圆形图片
     */
    public static void loadCircleImage(Context context, String url, int placeholderResId, ImageView imageView) {
        // The url is used as given, with no domain completion, and dontAnimate swaps the
        // placeholder for the result without a transition.
        if (context == null || imageView == null || isEmptyUrl(url)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        Glide.with(context)
                .load(url)
                .placeholder(placeholderResId)
                .dontAnimate()
                .into(imageView);
    }
    
    /**
     * 加载尺寸调整的图片
     */
    public static void loadResizedImage(Context context, String url, int placeholderResId, int width, int height, ImageView imageView) {
        if (context == null || imageView == null || isEmptyUrl(url)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        // override fixes the request size to width by height pixels, and fitCenter scales the
        // image to fit inside that box keeping its aspect ratio. asGif requests the animated GIF
        // decoder.
        Glide.with(context)
                .asGif()
                .load(url)
                .override(width, height)
                .fitCenter()
                .placeholder(placeholderResId)
                .into(imageView);
    }
    
    /**
     * 加载模糊图片，指定模糊半径（采样 1）
     */
    public static void loadImageWithBlurTransform(Context context, String url, int placeholderResId, int radius, ImageView imageView) {
        // Passes sampling 1 where loadBlurImage passes 2. Both numbers reach BlurTransformation
        // only below API 31.
        loadBlurredImageWithRadius(context, url, placeholderResId, radius, 1, imageView);
    }

    /**
     * 加载模糊图片（默认半径 25，采样 2）
     */
    public static void loadBlurImage(Context context, String url, int placeholderResId, ImageView imageView) {
        // Fixed radius 25 and sampling 2. On API 31 and up only the radius is used, as a
        // RenderEffect on the view.
        loadBlurredImageWithRadius(context, url, placeholderResId, 25, 2, imageView);
    }
    
    /**
     * 加载模糊背景（API 31+ 使用 RenderEffect）
     */
    public static void loadBlurredBackground(Context context, String url, int placeholderResId, ImageView targetView) {
        // Unlike the other loaders, this method checks neither for a null context nor for an
        // empty url.
        if (targetView == null) {
            return;
        }
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        // DATA keeps the original downloaded bytes on disk, so the blur below is not what gets
        // written to disk.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
        
        // From API 31 the blur is a RenderEffect on the view itself, so it covers everything the
        // view draws, placeholder included, and stays set on the view after this call. Below that,
        // BlurTransformation blurs the bitmap before it is drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+ 使用 RenderEffect
            targetView.setRenderEffect(android.graphics.RenderEffect.createBlurEffect(25, 25, android.graphics.Shader.TileMode.CLAMP));
        } else {
            // 低版本使用 Glide 变换
            options.transform(new BlurTransformation());
        }
        
        // As in loadBackground, the result is set as the background through a CustomTarget. On API
        // 31 and up the view's RenderEffect blurs this background too, because a render effect
        // applies to all of the view's drawing.
        Glide.with(context)
                .asDrawable()
                .load(url)
                .placeholder(placeholderResId)
                .apply(options)
                .dontAnimate()
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        if (targetView != null) {
                            targetView.setBackground(resource);
                        }
                    }
                    
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // Restores the placeholder when Glide clears the load, so the background
                        // never keeps a released drawable.
                        if (targetView != null) {
                            targetView.setBackground(placeholder);
                        }
                    }
                });
    }
    
    /**
     * 加载本地文件并居中裁剪
     */
    public static void loadLocalFileCenterCrop(Context context, String filePath, int placeholderResId, ImageView imageView) {
        if (context == null || imageView == null || isEmptyUrl(filePath)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        try {
            String imageUrl = resolveLocalPath(filePath);
            // centerCrop scales the image to fill the view and trims the overflow; dontAnimate
            // shows it without a transition.
            Glide.with(context)
                    .load(imageUrl)
                    .placeholder(placeholderResId)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .dontAnimate()
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 加载本地文件并裁剪
     */
    public static void loadLocalFileCropped(Context context, String filePath, int placeholderResId, ImageView imageView) {
        if (context == null || imageView == null || isEmptyUrl(filePath)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        try {
            String imageUrl = resolveLocalPath(filePath);
            // Shares resolveLocalPath, AUTOMATIC caching and dontAnimate with the local-file
            // loaders above.
            Glide.with(context)
                    .load(imageUrl)
                    .placeholder(placeholderResId)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .dontAnimate()
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 加载缩略图
     */
    public static void loadThumbnail(Context context, String url, int placeholderResId, ImageView imageView) {
        if (context == null || imageView == null || isEmptyUrl(url)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        // DATA caches the original download, so the same url loaded later at another size decodes
        // from disk instead of fetching again. The url is not domain-completed here, unlike in
        // loadThumbnailFromPath.
        Glide.with(context)
                .asDrawable()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(placeholderResId)
                .into(imageView);
    }
    
    // ===== 3. 高级功能方法 =====
    
    /**
     * 加载指定尺寸的图片并裁剪
     */
    public static void loadImageWithSizeAndCrop(Context context, String url, int placeholderResId, 
                                               int width, int height, ImageView imageView) {
        if (context == null || imageView == null || isEmptyUrl(url)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        // override asks for a width by height result and fitCenter scales inside that box keeping
        // the aspect ratio. For example, a 400x200 image with override 100x100 ends at 100x50.
        Glide.with(context).load(url)
                .override(width, height)
                .fitCenter()
                .placeholder(placeholderResId)
                .into(imageView);
    }
    
    /**
     * 加载指定尺寸的图片并转换
     */
    public static void loadImageWithSizeTransform(Context context, String url, int placeholderResId, 
                                                 int width, int height, ImageView imageView) {
        if (context == null || imageView == null || isEmptyUrl(url)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        // override sets the size before CropStartTransformation runs, so that transformation is
        // handed out sizes of width by height; the url goes into its constructor.
        Glide.with(context).load(url)
                .override(width, height)
                .transform(new CropStartTransformation(url))
                .placeholder(placeholderResId)
                .into(imageView);
    }
    
    /**
     * 加载指定尺寸的图片，并以随机 UUID 作为签名
     */
    public static void loadImageWithRandomKey(Context context, String url, int placeholderResId,
                                              int width, int height, ImageView imageView) {
        if (context == null || imageView == null || isEmptyUrl(url)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        // A fresh random UUID as signature makes every call's cache key unique. No memory or disk
        // entry written by an earlier call is ever matched, so each call loads from the source
        // again.
        String uuid = UUID.randomUUID().toString();
        Glide.with(context).load(url)
                .override(width, height)
                .transform(new CropStartTransformation(url))
                .placeholder(placeholderResId)
                .signature(new ObjectKey(uuid))
                .into(imageView);
    }
    
    /**
     * 使用 CropStartTransformation 加载图片
     */
    public static void loadImageWithFileKey(Context context, String url, int placeholderResId, ImageView imageView) {
        if (context == null || imageView == null || isEmptyUrl(url)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        // With no override, Glide waits for the view's measured size and hands that to
        // CropStartTransformation.
        Glide.with(context).load(url)
                .transform(new CropStartTransformation(url))
                .placeholder(placeholderResId)
                .into(imageView);
    }
    
    /**
     * 加载模糊图片，可指定模糊半径与采样
     */
    public static void loadBlurredImageWithRadius(Context context, String url, int placeholderResId,
                                                  int radius, int sampling, ImageView imageView) {
        if (context == null || imageView == null || isEmptyUrl(url)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        // DATA caches only the original bytes, so the blurred result is not written to disk.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
        // From API 31 the radius becomes a RenderEffect on the view and sampling goes unused;
        // radius 25 gives a 25 by 25 blur. Below API 31 both numbers go to BlurTransformation. The
        // effect is set before the load starts, so it also blurs the placeholder and stays on the
        // view for later loads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            float blurRadius = radius;
            imageView.setRenderEffect(RenderEffect.createBlurEffect(blurRadius, blurRadius, Shader.TileMode.CLAMP));
        } else {
            options.transform(new BlurTransformation(radius, sampling));
        }
        Glide.with(context).load(url)
                .placeholder(placeholderResId)
                .apply(options)
                .dontAnimate()
                .into(imageView);
    }
    
    /**
     * 加载圆角图片
     */
    public static void loadRoundedImage(Context context, String url, int placeholderResId, int radius, ImageView imageView) {
        if (context == null || imageView == null || isEmptyUrl(url)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        // Two transformations are applied in the order given: CenterCrop first, then RoundTransform
        // with the given radius.
        Glide.with(context).load(url)
                .placeholder(placeholderResId)
                .transform(new CenterCrop(), new RoundTransform(url, radius))
                .into(imageView);
    }
    
    /**
     * 加载到 ImageView（通过 Target）
     */
    public static void loadImageIntoView(Context context, String url, int placeholderResId, ImageView imageView) {
        // DrawableImageViewTarget wraps the view so this load shares loadIntoTarget's request with
        // callers that pass their own target.
        loadIntoTarget(context, url, placeholderResId, new DrawableImageViewTarget(imageView));
    }
    
    /**
     * 加载到指定 Target
     */
    public static void loadIntoTarget(Context context, String url, int placeholderResId, DrawableImageViewTarget target) {
        // Checks context and url only; the url goes to Glide as given.
        if (context == null || url == null || isEmptyUrl(url)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        // asDrawable keeps animated sources animated, and RESOURCE caches the decoded result sized
        // for this target.
        Glide.with(context).asDrawable()
                .load(url)
                .placeholder(placeholderResId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(target);
    }
    
    /**
     * 加载为 Bitmap 并回调
     */
    public static void loadAsBitmap(Context context, String url, int placeholderResId,
                                    RequestOptions options, CustomTarget<Bitmap> target) {
        // The target receives the Bitmap in its own onResourceReady; nothing is set on a view
        // here.
        if (context == null || target == null || isEmptyUrl(url)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        // A non-null options is applied last, so any placeholder or disk cache setting inside it
        // replaces the one set earlier in the chain. A null options leaves just those defaults.
        if (options != null) {
            Glide.with(context).asBitmap().load(url).placeholder(placeholderResId).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .apply(options).into(target);
        } else {
            Glide.with(context).asBitmap().load(url).placeholder(placeholderResId).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(target);
        }
    }
    
    /**
     * 加载为 Drawable 并回调
     */
    public static void loadAsDrawable(Context context, String url, int placeholderResId,
                                      RequestOptions options, CustomTarget<Drawable> target) {
        if (context == null || target == null || isEmptyUrl(url)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        // Same rule as loadAsBitmap: a non-null options applied last overrides the placeholder and
        // RESOURCE caching set before it.
        if (options != null) {
            Glide.with(context).asDrawable().load(url).placeholder(placeholderResId).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .apply(options).into(target);
        } else {
            Glide.with(context).asDrawable().load(url).placeholder(placeholderResId).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(target);
        }
    }
    
    /** The name the live and KTV rooms use for loadAsBitmap into their own target. */
    public static void loadBitmapWithOptions(Context context, String url, int placeholderResId,
                                             RequestOptions options, BitmapLoadTarget<Bitmap> target) {
        // BitmapLoadTarget<Bitmap> is accepted where loadAsBitmap expects a CustomTarget<Bitmap>,
        // so it passes through unchanged with the same guards and options rule.
        loadAsBitmap(context, url, placeholderResId, options, target);
    }

    /** The name the live rooms use for loadAsDrawable into their own target. */
    public static void loadDrawableWithOptions(Context context, String url, int placeholderResId,
                                               RequestOptions options, BitmapLoadTarget<Drawable> target) {
        loadAsDrawable(context, url, placeholderResId, options, target);
    }

    /** loadImage with no placeholder (the live end page's avatar). */
    public static void loadImage(Context context, String url, ImageView imageView) {
        // A placeholder id of 0 means no placeholder drawable; the url is still completed by
        // toImageUrl inside loadImage.
        loadImage(context, url, 0, imageView);
    }

    /** MainFindGroupAdapter's name for loadRoundedImage (a group logo's corners). */
    public static void loadImage(Context context, String url, int placeholderResId, int radius, ImageView imageView) {
        loadRoundedImage(context, url, placeholderResId, radius, imageView);
    }

    /** MainHotBannerPagerAdapter's name for loadImage. */
    public static void load(Context context, String url, ImageView imageView) {
        // Two hops: this three-argument loadImage, then loadImage with placeholder 0.
        loadImage(context, url, imageView);
    }

    /** The live and KTV rooms' name for loadImage (the url completed with the image domain). */
    public static void load(Context context, String url, int placeholderResId, ImageView imageView) {
        loadImage(context, url, placeholderResId, imageView);
    }

    /** The live rooms' name for loadImageWithDefaults (an empty url shows the placeholder). */
    public static void loadWithDefault(Context context, String url, int placeholderResId, ImageView imageView) {
        loadImageWithDefaults(context, url, placeholderResId, imageView);
    }

    /** The live and KTV rooms' other name for loadImageWithDefaults. */
    public static void loadImageDefault(Context context, String url, int placeholderResId, ImageView imageView) {
        loadImageWithDefaults(context, url, placeholderResId, imageView);
    }

    /** The live rooms' name for loadImage. */
    public static void loadImageUrl(Context context, String url, int placeholderResId, ImageView imageView) {
        loadImage(context, url, placeholderResId, imageView);
    }

    /** The live rooms' name for loadBlurImage (the default radius and sampling). */
    public static void loadDefaultBlur(Context context, String url, int placeholderResId, ImageView imageView) {
        loadBlurImage(context, url, placeholderResId, imageView);
    }

    /** The live rooms' avatars: loadTransformedUrlImage (the path completed, cut to a circle). */
    public static void loadImageLegacy(Context context, String path, int placeholderResId, ImageView imageView) {
        // Reaches loadTransformedImage through loadTransformedUrlImage, so the path is completed
        // by toFullUrl, with the base domain rather than the image domain, before
        // LegacyTransformation is applied.
        loadTransformedUrlImage(context, path, placeholderResId, imageView);
    }

    // ===== 4. 便捷方法 =====
    
    /**
     * 加载图片（简化版）
     */
    public static void loadImageSimple(Context context, String url, ImageView imageView) {
        // toFullUrl joins a bare path to the base domain. An empty path becomes "", and
        // loadImageNoOptions then returns without loading.
        loadImageNoOptions(context, toFullUrl(url), imageView);
    }
    
    /**
     * 加载图片（无占位图）
     */
    public static void loadImageNoOptions(Context context, String url, ImageView imageView) {
        if (context == null || imageView == null || isEmptyUrl(url)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        // No placeholder, error image or cache setting is given, so Glide's defaults apply;
        // dontAnimate skips the transition.
        Glide.with(context).load(url).dontAnimate().into(imageView);
    }
    
    /**
     * 加载字节数组图片
     */
    public static void loadBytes(Context context, byte[] bytes, ImageView imageView) {
        // Only a null array is rejected; an empty array still reaches Glide, where decoding it
        // fails.
        if (context == null || imageView == null || bytes == null) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        // The catch covers exceptions thrown while the request is built and started. Decode
        // failures come later and are reported by Glide, not here.
        try {
            Glide.with(context).load(bytes).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取文件异步目标
     */
    public static FutureTarget<File> loadFileFuture(Context context, String url, int width, int height) {
        // On a null context or empty url no request is made. A RequestFutureTarget is returned
        // already marked failed, so a caller waiting on get() gets a failure at once instead of
        // waiting.
        if (context == null || isEmptyUrl(url)) {
            RequestFutureTarget<File> future = new RequestFutureTarget<>(width, height);
            future.onLoadFailed(null, url, future, true);
            return future;
        }
        
        // downloadOnly fetches the source into Glide's disk cache and completes the future with
        // the cached File, using width and height as the request size.
        return Glide.with(context).load(url).downloadOnly(width, height);
    }
    
    /**
     * 拼接前缀与路径后加载圆形图片
     */
    public static void loadImageConcatenated(Context context, String prefix, String path, int placeholderResId, ImageView imageView) {
        // Only path is checked. prefix + path is plain string concatenation, so "x/" and "a.png"
        // give "x/a.png", with no slash added or removed as joinUrl would.
        if (context == null || imageView == null || isEmptyUrl(path)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        // loadCircleImage repeats the same guards on the joined string before loading it as given.
        loadCircleImage(context, prefix + path, placeholderResId, imageView);
    }
    
    // ===== 5. 路径补全后加载 =====
    
    public static void loadImageIntoViewFromPath(Context context, String path, int placeholderResId, ImageView imageView) {
        // toFullUrl completes the path with the base domain before it takes the
        // DrawableImageViewTarget route of loadImageIntoView.
        loadImageIntoView(context, toFullUrl(path), placeholderResId, imageView);
    }
    
    /**
     * Calls loadUrlImageWithListener, so it gets that method's toFullUrl completion and RESOURCE
     * caching.
     */
    public static void loadImageWithCrossFade(Context context, String path, int placeholderResId, ImageView imageView) {
        // A null listener is passed through to listener() as is.
        loadUrlImageWithListener(context, path, placeholderResId, imageView, null);
    }
    
    /**
     * The guards check the raw path and toFullUrl runs inside the Glide call, so a path of "null"
     * is rejected before it could be joined to a domain. A listener hears of success or failure
     * before the view is set and can return true to stop Glide from setting it.
     */
    public static void loadUrlImageWithListener(Context context, String path, int placeholderResId,
                                                ImageView imageView, RequestListener listener) {
        if (context == null || imageView == null || isEmptyUrl(path)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        Glide.with(context).load(toFullUrl(path))
                .placeholder(placeholderResId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .listener(listener)
                .into(imageView);
    }
    
    /**
     * Passes a null listener to loadUrlBitmapWithListener.
     */
    public static void loadUrlBitmap(Context context, String path, int placeholderResId, ImageView imageView) {
        loadUrlBitmapWithListener(context, path, placeholderResId, imageView, null);
    }
    
    /**
     * The raw RequestListener type lets a listener for any resource type be passed; asGif below
     * requests a GifDrawable from the completed url.
     */
    public static void loadUrlBitmapWithListener(Context context, String path, int placeholderResId,
                                                 ImageView imageView, RequestListener listener) {
        if (context == null || imageView == null || isEmptyUrl(path)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        Glide.with(context).asGif().load(toFullUrl(path))
                .placeholder(placeholderResId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .listener(listener)
                .into(imageView);
    }
    
    /**
     * toFullUrl first, then loadAsBitmap's guards and options rule.
     */
    public static void loadAsBitmapFromPath(Context context, String path, int placeholderResId,
                                            RequestOptions options, CustomTarget<Bitmap> target) {
        loadAsBitmap(context, toFullUrl(path), placeholderResId, options, target);
    }
    
    public static void loadImageLegacyNoTransform(Context context, String path, int placeholderResId, ImageView imageView) {
        loadCircleUrlImageWithListener(context, path, placeholderResId, imageView, null);
    }
    
    /**
     * This is identical to loadImageLegacyNoTransform.
     */
    public static void loadCircleUrlImageDefault(Context context, String path, int placeholderResId, ImageView imageView) {
        loadCircleUrlImageWithListener(context, path, placeholderResId, imageView, null);
    }
    
    /**
     * toFullUrl completion, RESOURCE caching and dontAnimate, with the optional listener able to
     * intercept the result before the view is set.
     */
    public static void loadCircleUrlImageWithListener(Context context, String path, int placeholderResId,
                                                      ImageView imageView, RequestListener listener) {
        if (context == null || imageView == null || isEmptyUrl(path)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        Glide.with(context).load(toFullUrl(path))
                .placeholder(placeholderResId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .dontAnimate()
                .listener(listener)
                .into(imageView);
    }
    
    /**
     * Like loadImageWithPlaceholder, but the path is completed with the base domain through
     * toFullUrl instead of the image domain through toImageUrl.
     */
    public static void loadUrlImageWithError(Context context, String path, int placeholderResId,
                                             int errorResId, ImageView imageView) {
        if (context == null || imageView == null || isEmptyUrl(path)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        Glide.with(context).load(toFullUrl(path))
                .placeholder(placeholderResId)
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imageView);
    }
    
    /**
     * Same request as loadUrlImageWithError, delivered to a caller's DrawableImageViewTarget; the
     * target itself is what gets null-checked.
     */
    public static void loadUrlIntoTargetWithError(Context context, String path, int placeholderResId,
                                                  int errorResId, DrawableImageViewTarget target) {
        if (context == null || target == null || isEmptyUrl(path)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        Glide.with(context).load(toFullUrl(path))
                .placeholder(placeholderResId)
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(target);
    }
    
    /**
     * toFullUrl first, then loadAsDrawable's guards and the rule that a non-null options overrides
     * earlier settings.
     */
    public static void loadAsDrawableFromPath(Context context, String path, int placeholderResId,
                                              RequestOptions options, CustomTarget<Drawable> target) {
        loadAsDrawable(context, toFullUrl(path), placeholderResId, options, target);
    }
    
    /**
     * The caller's transformation runs on the decoded bitmap, and with RESOURCE the transformed
     * result is what is written to disk.
     */
    public static void loadUrlImageWithTransform(Context context, String path, int placeholderResId,
                                                 BitmapTransformation transformation, ImageView imageView) {
        if (context == null || imageView == null || isEmptyUrl(path)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        Glide.with(context).load(toFullUrl(path))
                .placeholder(placeholderResId)
                .transform(transformation)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imageView);
    }
    
    /**
     * Completion with toFullUrl, then the API-dependent blur and background target of
     * loadBlurredBackground.
     */
    public static void loadBlurredBackgroundFromPath(Context context, String path, int placeholderResId, ImageView targetView) {
        loadBlurredBackground(context, toFullUrl(path), placeholderResId, targetView);
    }
    
    /**
     * The FromPath loaders use toFullUrl and so the base domain, while loadImage uses toImageUrl
     * and the image domain; the same bare path can resolve to two different addresses.
     */
    public static void loadBlurredImageWithRadiusFromPath(Context context, String path, int placeholderResId,
                                                          int radius, int sampling, ImageView imageView) {
        loadBlurredImageWithRadius(context, toFullUrl(path), placeholderResId, radius, sampling, imageView);
    }
    
    public static void loadBlurImageFromPath(Context context, String path, int placeholderResId, ImageView imageView) {
        loadBlurImage(context, toFullUrl(path), placeholderResId, imageView);
    }
    
    public static void loadCircleImageFromPath(Context context, String path, int placeholderResId, ImageView imageView) {
        loadCircleImage(context, toFullUrl(path), placeholderResId, imageView);
    }
    
    public static void loadThumbnailFromPath(Context context, String path, int placeholderResId, ImageView imageView) {
        loadThumbnail(context, toFullUrl(path), placeholderResId, imageView);
    }
    
    // ===== 6. 已废弃方法 =====
    
    @Deprecated
    public static void loadCircleBorderImage(Context context, String url, int placeholderResId,
                                             double borderWidth, int borderColor, ImageView imageView) {
        // The url is used as given, and CircleBorderTransform is built from it together with the
        // border width and colour.
        if (context == null || imageView == null || isEmptyUrl(url)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        Glide.with(context).load(url)
                .placeholder(placeholderResId)
                .transform(new CircleBorderTransform(url, borderWidth, borderColor))
                .into(imageView);
    }
    
    @Deprecated
    public static void loadTransformedImage(Context context, String url, int placeholderResId, ImageView imageView) {
        if (context == null || imageView == null || isEmptyUrl(url)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        // LegacyTransformation is built with the url. loadTransformedImageFromPath,
        // loadTransformedUrlImage and loadImageLegacy all end here.
        Glide.with(context).load(url)
                .placeholder(placeholderResId)
                .transform(new LegacyTransformation(url))
                .into(imageView);
    }
    
    @Deprecated
    public static void loadTransformedImageIntoTarget(Context context, String url, int placeholderResId, DrawableImageViewTarget target) {
        if (context == null || target == null || isEmptyUrl(url)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        Glide.with(context).asDrawable()
                .load(url)
                .placeholder(placeholderResId)
                .transform(new LegacyTransformation(url))
                .into(target);
    }
    
    @Deprecated
    public static void loadRoundedImageLegacy(Context context, String url, int placeholderResId, int radius, ImageView imageView) {
        if (context == null || imageView == null || isEmptyUrl(url)) {
            return;
        }
        
        // Activity 状态检查
        if (context instanceof Activity && !ActivityUtils.isActivityAlive(context)) {
            return;
        }
        
        // RoundTransform alone, without the CenterCrop that loadRoundedImage applies first.
        Glide.with(context).load(url)
                .placeholder(placeholderResId)
                .transform(new RoundTransform(url, radius))
                .into(imageView);
    }
    
    @Deprecated
    public static void loadTransformedImageFromPath(Context context, String path, int placeholderResId, ImageView imageView) {
        loadTransformedImage(context, toFullUrl(path), placeholderResId, imageView);
    }
    
    @Deprecated
    public static void loadTransformedImageIntoTargetFromPath(Context context, String path, int placeholderResId, DrawableImageViewTarget target) {
        loadTransformedImageIntoTarget(context, toFullUrl(path), placeholderResId, target);
    }
    
    @Deprecated
    public static void loadCircleBorderImageFromPath(Context context, String path, int placeholderResId,
                                                     double borderWidth, int borderColor, ImageView imageView) {
        loadCircleBorderImage(context, toFullUrl(path), placeholderResId, borderWidth, borderColor, imageView);
    }
    
    @Deprecated
    public static void loadTransformedUrlImage(Context context, String path, int placeholderResId, ImageView imageView) {
        // The same call as loadTransformedImageFromPath: toFullUrl, then loadTransformedImage.
        loadTransformedImage(context, toFullUrl(path), placeholderResId, imageView);
    }
    
    @Deprecated
    public static void loadBlurredImageLegacy(Context context, String path, int placeholderResId,
                                                      int radius, ImageView imageView) {
        // Completes the path with toFullUrl and forwards the radius to loadRoundedImageLegacy, so
        // the result is RoundTransform's.
        loadRoundedImageLegacy(context, toFullUrl(path), placeholderResId, radius, imageView);
    }
    
    // ===== 7. 内部辅助方法 =====
    
    /**
     * 解析本地文件路径
     */
    public static String resolveLocalPath(String filePath) {
        // An empty path becomes "". The checks then run in order: known scheme prefixes, an
        // existing file, and the static domain as the fallback.
        if (StringUtil.isEmpty(filePath)) {
            return "";
        }
        
        // 如果已经是完整地址，直接返回
        if (filePath.startsWith("http://") || filePath.startsWith("https://") || 
            filePath.startsWith("file://") || filePath.startsWith(AppConfig.LOCAL_SCHEME)) {
            return filePath;
        }
        
        // 检查是否为本地绝对路径
        File localFile = new File(filePath);
        // exists() touches the file system, so this call does disk I/O on the calling thread. A
        // missing file falls through to the static domain, which is concatenated directly rather
        // than through joinUrl, so the slash between them is whatever the two strings carry.
        if (localFile.exists()) {
            return new File(filePath).getAbsolutePath();
        }
        
        // 默认为相对路径，拼接到STATIC_URL上
        return AppConfig.STATIC_URL + filePath;
    }
    
    /**
     * 统一的图片路径处理
     */
    public static String toImageUrl(String path) {
        // Returns "" for an empty or "null" path and returns a path with a known scheme unchanged;
        // anything else is joined to FULL_IMAGE_DOMAIN. Example: "img/a.png" becomes
        // FULL_IMAGE_DOMAIN + "/img/a.png" when the domain has no trailing slash.
        if (isEmptyUrl(path)) {
            return "";
        }
        
        // 对于图片使用 FULL_IMAGE_DOMAIN
        if (!path.startsWith("http://") && !path.startsWith("https://") && 
            !path.startsWith("file://") && !path.startsWith(AppConfig.LOCAL_SCHEME)) {
            return joinUrl(AppConfig.FULL_IMAGE_DOMAIN, path);
        }
        return path;
    }
    
    /**
     * 将相对路径补全为完整URL
     */
    public static String toFullUrl(String pathOrUrl) {
        // Same rules as toImageUrl but joined to BASE_DOMAIN. A file path such as "/sdcard/a.png"
        // has no scheme, so unlike in resolveLocalPath it is also joined to the domain.
        if (isEmptyUrl(pathOrUrl)) {
            return "";
        }
        
        if (!pathOrUrl.startsWith("http://") && !pathOrUrl.startsWith("https://") && 
            !pathOrUrl.startsWith("file://") && !pathOrUrl.startsWith(AppConfig.LOCAL_SCHEME)) {
            return joinUrl(AppConfig.BASE_DOMAIN, pathOrUrl);
        }
        return pathOrUrl;
    }
    
    /**
     * 拼接URL
     */
    public static String joinUrl(String domain, String addon) {
        // A null domain falls back to BASE_DOMAIN, so joinUrl(null, "a") equals
        // joinUrl(BASE_DOMAIN, "a").
        if(domain ==null) {
            domain = AppConfig.BASE_DOMAIN;
        }
        
        // An empty addon returns the domain unchanged.
        if (StringUtil.isEmpty(addon)) {
            return domain;
        }
        
        // One slash ends up between the parts: "x/" + "/a", "x/" + "a", "x" + "/a" and "x" + "a"
        // all give "x/a". Only one slash is trimmed, so "x//" + "/a" gives "x//a". A non-null
        // empty domain skips this block, and "" is returned.
        if (StringUtil.isNotEmpty(domain)
            && StringUtil.isNotEmpty(addon)) {
            if (domain.endsWith("/")) {
                if (addon.startsWith("/")) {
                    domain = domain.substring(0, domain.length()-1) + addon;
                } else {
                    domain += addon;
                }
            } else {
                if (addon.startsWith("/")) {
                    domain += addon;
                } else {
                    domain = domain + "/" + addon;
                }
            }
        }
        return domain;
    }
    
    /**
     * 检查URL是否为空（含字符串 "null"）
     */
    public static boolean isEmptyUrl(String url) {
        // Also treats the literal text "null", which String.valueOf gives for a null, as empty.
        return StringUtil.isEmpty(url) || TextUtils.equals(url, "null");
    }

    // The newer chat's image bubble (ImageMessage): the picture cropped to the bubble's size
    public static void loadThumbnailCropped(Context context, String url, int placeholderResId, int width, int height, ImageView imageView) {
        // resolveLocalPath keeps a scheme url, uses an existing local file directly and otherwise
        // prefixes the static domain. override with centerCrop then fills exactly width by height,
        // trimming the longer side.
        if (context == null || imageView == null || isEmptyUrl(url)) {
            return;
        }
        Glide.with(context).load(resolveLocalPath(url)).placeholder(placeholderResId).override(width, height).centerCrop().into(imageView);
    }

    // The newer chat's animated stickers (CustomMessage): a gif, its listener told when it is ready or failed
    public static void loadBitmapListener(Context context, String url, int placeholderResId, ImageView imageView,
                                          RequestListener<com.bumptech.glide.load.resource.gif.GifDrawable> listener) {
        if (context == null || imageView == null || isEmptyUrl(url)) {
            return;
        }
        // The url is loaded as given and decoded as an animated GIF. The GifDrawable listener
        // hears of success or failure before the view is set and can return true to keep Glide
        // from setting it.
        Glide.with(context).asGif().load(url).placeholder(placeholderResId).listener(listener).into(imageView);
    }
}
