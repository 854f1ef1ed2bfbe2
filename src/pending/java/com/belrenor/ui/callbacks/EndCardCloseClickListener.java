/*
 * Closes the splash when the end card's close button is clicked, reaching the splash view through
 * the end card's listener.
 */
package com.belrenor.ui.callbacks;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.belrenor.sdk.basead.ui.SplashEndCardView;

/** @ClassName: EndCardCloseClickListener @Description: EndCard 关闭按钮 点击事件包装类 */
public final class EndCardCloseClickListener implements View.OnClickListener {
  public final SplashEndCardView endCardView;

  public EndCardCloseClickListener(SplashEndCardView view) {
    this.endCardView = view;
  }

  @SensorsDataInstrumented
  @Override
  public final void onClick(View v) {

    // Only a SplashEndCardListener gives access to the splash view; with any other listener or
    // null, the click closes nothing but is still tracked.
    if (endCardView.mListener instanceof SplashEndCardListener) {
      SplashEndCardListener outerWrapper = (SplashEndCardListener) endCardView.mListener;

      outerWrapper.splashView.dismiss(1, true);
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }
}
