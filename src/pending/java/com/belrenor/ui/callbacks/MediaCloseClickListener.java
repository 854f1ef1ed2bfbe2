/*
 * When the media view's close button is clicked, tells the ad listener the ad closed, reaching it
 * through the media listener's host.
 */
package com.belrenor.ui.callbacks;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.belrenor.listener.AdListener;
import com.belrenor.media.MediaListenerImpl;
import com.belrenor.sdk.basead.ui.BaseMediaATView;

/** @ClassName: MediaCloseClickListener @Title: 视频广告 关闭按钮 点击事件包装类 */
public final class MediaCloseClickListener implements View.OnClickListener {
  public final BaseMediaATView mediaView;

  public MediaCloseClickListener(BaseMediaATView view) {
    this.mediaView = view;
  }

  @SensorsDataInstrumented
  @Override
  public final void onClick(View v) {
    if (mediaView.mediaListener != null) {
      // mediaListener must be a MediaListenerImpl here, because the cast throws otherwise; a
      // missing media listener or ad listener just skips the notice.
      AdListener notice = ((MediaListenerImpl) mediaView.mediaListener).host.adListener;
      if (notice != null) {
        notice.onAdClosed();
      }
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }
}
