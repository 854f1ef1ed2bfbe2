/*
 * Shows a loaded splash image when its URL matches the ad content's image URL, hiding the
 * placeholder first.
 */
package com.belrenor.ui.callbacks;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.belrenor.image.ImageLoadCallback;
import com.belrenor.sdk.basead.ui.BaseSdkSplashATView;

/*
 * @ClassName: SplashImageLoadListener
 * @Description:  Splash 图片loader回调
 * */
public final class SplashImageLoadListener implements ImageLoadCallback {

  public final BaseSdkSplashATView splashView;

  public SplashImageLoadListener(BaseSdkSplashATView view) {
    this.splashView = view;
  }

  @Override
  public void onLoadFailed(String s) {
    // no-op
  }

  @Override
  public void onLoaded(String imgUrl, Bitmap b) {
    // Results for other URLs are ignored, so an unrelated load does not replace the splash image.
    if (TextUtils.equals(imgUrl, splashView.adContent.imageUrl)) {
      // 只要图片加载下来就隐藏底图
      if (splashView.placeholderImage != null) {
        splashView.placeholderImage.setVisibility(View.GONE);
      }
      splashView.splashImage.setImageBitmap(b);
    }
  }
}
