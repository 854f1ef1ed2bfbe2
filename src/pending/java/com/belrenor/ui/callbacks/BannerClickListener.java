/*
 * Passes a banner click to the banner view's own click listener, then reports the click to the
 * Sensors Data auto-tracking helper.
 */
package com.belrenor.ui.callbacks;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.belrenor.sdk.basead.ui.SdkBannerATView;

/** @ClassName: BannerClickListener @Title: Banner 点击事件包装类 */
public final class BannerClickListener implements View.OnClickListener {
  public final SdkBannerATView bannerView;

  public BannerClickListener(SdkBannerATView view) {
    this.bannerView = view;
  }

  @SensorsDataInstrumented
  @Override
  public final void onClick(View v) {
    this.bannerView.adClickListener.onClick(v);
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }
}
