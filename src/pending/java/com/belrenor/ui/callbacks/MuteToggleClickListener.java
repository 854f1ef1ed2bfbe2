/*
 * Toggles the splash video's sound when the mute button is clicked, keeping the video view and the
 * video controller in the same state.
 */
package com.belrenor.ui.callbacks;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.belrenor.sdk.basead.ui.BaseSdkSplashATView;

/** @ClassName: MuteToggleClickListener @Title: Splash 声音开关 点击事件包装类 */
public final class MuteToggleClickListener implements View.OnClickListener {
  public final BaseSdkSplashATView splashView;

  public MuteToggleClickListener(BaseSdkSplashATView view) {
    this.splashView = view;
  }

  @SensorsDataInstrumented
  @Override
  public final void onClick(View v) {

    // Without both a controller and a video view, the click is only tracked.
    if (splashView.videoController != null && splashView.videoView != null) {
      // The current state is read from the player view; if there is none, the video counts as
      // unmuted and the click mutes it.
      boolean mute = false;
      if (splashView.videoController.playerView != null) {
        mute = splashView.videoController.playerView.isMute();
      }
      if (!mute) {
        splashView.videoView.setMute(true);

        splashView.videoController.setMuted(true);
      } else {
        splashView.videoView.setMute(false);

        splashView.videoController.setMuted(false);
      }
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    } else {
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
  }
}
