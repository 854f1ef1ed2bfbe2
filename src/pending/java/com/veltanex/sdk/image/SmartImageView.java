/*
 * Fills an ImageView from a URL, a contact id or another ImageSource. The URL setters first ask
 * ImageCache for a bitmap; otherwise an ImageLoadTask is built and queued on a pool of four
 * threads that all instances share. Each load method calls cancel on the task this view started
 * before and replaces it, so the view keeps a reference to one task at a time. The calling method
 * chooses the completion handler that receives the result. The horizon flags are passed to each
 * new task, so setIsHorizonArea must come before a load to affect it.
 */
package com.veltanex.sdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ContactImageSource;
import unnamed.DefIconImageLoadHandler;
import unnamed.IconImageLoadHandler;
import unnamed.ImageCache;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoadHandler;
import unnamed.ImageLoadTask;
import unnamed.ImageSource;
import unnamed.UrlImageSource;

public class SmartImageView extends ImageView {
  /**
   * Static, so loads from all views queue behind each other on these four worker threads.
   */
  private static ExecutorService downloadExecutor = Executors.newFixedThreadPool(4);

  private Context appContext;
  /**
   * Set by the URL setters on the load path, before the deferLoad check, so it holds the requested
   * URL even when nothing is started.
   */
  private String imgUrl;
  /**
   * Set here on a cache hit; the static accessors below let code outside the instance read and
   * write it.
   */
  private String loadedUrl;
  private ImageLoadTask imageLoader;
  private boolean horizonArea = false;
  /**
   * Tells "never set" apart from an explicit false; both flags go to every new ImageLoadTask.
   */
  private boolean horizonAreaSet = false;
  private boolean deferLoad = false;

  public SmartImageView(Context context) {
    super(context);
    appContext = context.getApplicationContext();
  }

  public SmartImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    appContext = context.getApplicationContext();
  }

  public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    appContext = context.getApplicationContext();
  }

  public static String getLoadedUrl(SmartImageView paramSmartImageView) {
    return paramSmartImageView.loadedUrl;
  }

  public static void setLoadedUrl(SmartImageView paramSmartImageView, String paramString) {
    paramSmartImageView.loadedUrl = paramString;
  }

  /**
   * Shows the optional placeholder at once, cancels and drops any earlier task, then queues a new
   * task whose IconImageLoadHandler gets the fallback and callback; it returns before the image is
   * loaded.
   */
  public void loadImage(ImageSource source, Integer fallback, Integer loading, ImageLoadCallback callback) {
    if (loading != null) setImageResource(loading);
    if (imageLoader != null) {
      imageLoader.cancel();
      imageLoader = null;
    }
    imageLoader = new ImageLoadTask(getContext(), source, horizonAreaSet, horizonArea);
    imageLoader.setOnCompleteHandler(new IconImageLoadHandler(this, fallback, callback));

    downloadExecutor.execute(imageLoader);
  }

  /**
   * Same steps as loadImage, but the handler is DefIconImageLoadHandler, which also receives the
   * round flag.
   */
  public void loadRoundImage(ImageSource source, Integer fallback, Integer loading, ImageLoadCallback callback, boolean round) {
    if (loading != null) setImageResource(loading);
    if (imageLoader != null) {
      imageLoader.cancel();
      imageLoader = null;
    }
    imageLoader = new ImageLoadTask(getContext(), source, horizonAreaSet, horizonArea);
    imageLoader.setOnCompleteHandler(new DefIconImageLoadHandler(this, round, fallback, callback));
    downloadExecutor.execute(imageLoader);
  }

  /**
   * Same steps again, with ImageLoadHandler; setImage and therefore setImageUrl and
   * setImageContact use this path.
   */
  public void loadImageWithListener(ImageSource source, Integer fallback, Integer loading, ImageLoadCallback callback) {
    if (loading != null) setImageResource(loading);
    if (imageLoader != null) {
      imageLoader.cancel();
      imageLoader = null;
    }
    imageLoader = new ImageLoadTask(getContext(), source, horizonAreaSet, horizonArea);
    imageLoader.setOnCompleteHandler(new ImageLoadHandler(this, fallback, callback));

    downloadExecutor.execute(imageLoader);
  }

  public String getImgUrl() {
    return imgUrl;
  }

  /**
   * Skips the cache lookup and always queues a load, unlike setIconImageUrl.
   */
  public void setDefIconImageUrl(String paramString) {
    imgUrl = paramString;
    if (deferLoad) return;
    loadRoundImage(new UrlImageSource(paramString), null, null, null, false);
  }

  public void setDefRoundIconImageUrl(String paramString) {
    imgUrl = paramString;
    if (deferLoad) return;
    loadRoundImage(new UrlImageSource(paramString), null, null, null, true);
  }

  /**
   * On a cache hit, shows the bitmap in the same call and records loadedUrl, leaving imgUrl
   * unchanged; on a miss, records imgUrl and loads through loadImage unless loading is deferred.
   */
  public void setIconImageUrl(String paramString) {
    Bitmap localBitmap = ImageCache.getInstance(appContext).getBitmap(paramString);
    if (localBitmap != null) {
      setImageBitmap(localBitmap);
      loadedUrl = paramString;
    } else {
      imgUrl = paramString;
      if (deferLoad) return;
      loadImage(new UrlImageSource(paramString), null, null, null);
    }
  }

  public void setImage(ImageSource source) {
    loadImageWithListener(source, null, null, null);
  }

  /**
   * Loads by contact id through setImage, with no cache lookup.
   */
  public void setImageContact(long paramLong) {
    setImage(new ContactImageSource(paramLong));
  }

  /**
   * Same cache-first logic as setIconImageUrl, but a miss goes through setImage and so uses
   * ImageLoadHandler.
   */
  public void setImageUrl(String paramString) {
    Bitmap localBitmap = ImageCache.getInstance(appContext).getBitmap(paramString);
    if (localBitmap != null) {
      setImageBitmap(localBitmap);
      loadedUrl = paramString;
    } else {
      imgUrl = paramString;
      if (deferLoad) return;
      setImage(new UrlImageSource(paramString));
    }
  }

  /**
   * Only tasks created after this call see the new value.
   */
  public void setIsHorizonArea(boolean paramBoolean) {
    horizonArea = paramBoolean;
    horizonAreaSet = true;
  }
}
