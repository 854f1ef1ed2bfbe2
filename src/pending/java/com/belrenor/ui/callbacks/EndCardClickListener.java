/*
 * Turns clicks on the splash end card into an end card click event for the view's listener,
 * according to the configured click area.
 */
package com.belrenor.ui.callbacks;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.belrenor.sdk.basead.ui.SplashEndCardView;

/** @ClassName: EndCardClickListener @Title: Splash 结尾帧 点击事件包装类 */
public final class EndCardClickListener implements View.OnClickListener {
  public final SplashEndCardView endCardView;

  public EndCardClickListener(SplashEndCardView view) {
    this.endCardView = view;
  }

  @SensorsDataInstrumented
  @Override
  public final void onClick(View v) {

    // With no click setting no event is sent, but the click is still tracked.
    if (endCardView.clickSetting != null) {
      if (endCardView.clickSetting.clickArea == 0) { // 整个结尾帧均可点击
        if (endCardView.mListener != null) {
          endCardView.mListener.onEndCardClick(22);
        }
      } else {
        // For any click area other than 0, only a click on the CTA button sends the event, and
        // clicks on other views are ignored.
        if (endCardView.ctaButton != null && v == endCardView.ctaButton) { // 点击操作控件
          if (endCardView.mListener != null) {
            endCardView.mListener.onEndCardClick(22);
          }
        }
      }
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }
}
