/*
 * Checks the laid-out size of the single-picture splash against the screen, and either reports an
 * error or goes on to show the ad.
 */
package com.belrenor.ui.callbacks;

import android.util.Log;

import com.belrenor.error.AdError;
import com.belrenor.sdk.basead.ui.SinglePictureSplashATView;

/*
 * @ClassName: SizeCheckRunnable
 * @Title:  挂载后尺寸检查
 * */
public final class SizeCheckRunnable implements Runnable {
  public final SinglePictureSplashATView view;

  public SizeCheckRunnable(SinglePictureSplashATView view) {
    this.view = view;
  }

  @Override
  public void run() {
    // With no content view nothing is checked, no error is reported and the ad is not shown.
    if (view.contentView == null) {
      return;
    }
    int width = view.getWidth();
    int height = view.getHeight();
    int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
    // Both limits are half the screen's size: on a 1080 by 2340 pixel screen the view must be at
    // least 540 wide and 1170 tall.
    int screenHeight = (int) (view.getResources().getDisplayMetrics().heightPixels * 0.5);
    // Width is checked first, so a view that is both too narrow and too short reports only the
    // width error.
    if (width < (int) (screenWidth * 0.5)) {
      view.notifyError(new AdError("40002", "Splash display width is less than 50% of screen width!"));
      Log.e("sdm", "Splash display width is less than 50% of screen width!");
    } else if (height < screenHeight) {
      view.notifyError(new AdError("40002", "Splash display height is less than 50% of screen height!"));
      Log.e("sdm", "Splash display height is less than 50% of screen height!");
    } else { // 尺寸合格，继续展示
      view.showAd();
    }
  }
}
