/*
 * Takes the banner bitmap after background processing and shows it in the owner's icon view; on
 * failure the icon is left unchanged.
 */
package com.belrenor.ui.callbacks;

import android.graphics.Bitmap;

import com.belrenor.bitmap.BitmapCallback;

/*
 * @ClassName: BannerBitmapCallback
 * @Title: 位图处理回调
 * */

public final class BannerBitmapCallback implements BitmapCallback {
  public final ImageLoadListener owner;

  public BannerBitmapCallback(ImageLoadListener iocOwner) {
    this.owner = iocOwner;
  }

  @Override
  public void onSuccess(Bitmap bitmap) {
    owner.iconView.setImageBitmap(bitmap);
  }

  @Override
  public void onFailed() {
  }
}
