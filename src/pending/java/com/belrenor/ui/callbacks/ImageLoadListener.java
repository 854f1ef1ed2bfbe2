/*
 * Handles a banner image load. When the loaded URL matches the one this listener was made for, it
 * shows the bitmap in the main image view, then passes the bitmap to a background BitmapTask, and
 * BannerBitmapCallback puts that task's result into the icon view.
 */
package com.belrenor.ui.callbacks;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belrenor.bitmap.BitmapTask;
import com.belrenor.image.ImageLoadCallback;
import com.belrenor.sdk.basead.ui.SdkBannerATView;
import com.belrenor.sdk.core.common.res.image.RecycleImageView;
import com.belrenor.task.TaskManager;

/*
 * @ClassName: ImageLoadListener
 * @Description: 图片loader 回调
 */

public final class ImageLoadListener implements ImageLoadCallback {

  public final SdkBannerATView bannerView;
  public final String imageUrl;
  public final RecycleImageView imageView;
  public final RecycleImageView iconView;

  public ImageLoadListener(
      SdkBannerATView bannerView,
      String imageUrl,
      RecycleImageView imageView,
      RecycleImageView iconView) {
    this.bannerView = bannerView;
    this.imageUrl = imageUrl;
    this.imageView = imageView;
    this.iconView = iconView;
  }

  @Override
  public void onLoadFailed(String s) {
    // no-op on fail
  }

  @Override
  public void onLoaded(String url, Bitmap bitmap) {
    // Loads for any other URL are ignored, so a result from a different request does not overwrite
    // the views; TextUtils.equals also counts two null URLs as equal.
    if (TextUtils.equals(imageUrl, url)) {
      imageView.setImageBitmap(bitmap);
      // 后台处理位图，完成后设置到 iconView
      Context context = bannerView.getContext();

      TaskManager.getInstance().execute(new BitmapTask(context, bitmap, new BannerBitmapCallback(this)));
    }
  }
}
