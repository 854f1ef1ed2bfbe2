/*
 * Toggles the screen ad video's sound on click, keeping the view's muted flag, the video view and
 * the controller in step.
 */
package com.belrenor.ui.callbacks;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.belrenor.sdk.basead.ui.BaseScreenATView;

/** @ClassName: ScreenMuteClickListener @Title: Screen 声音开关 点击事件包装类 */
public final class ScreenMuteClickListener implements View.OnClickListener {
  public final BaseScreenATView screenView;

  public ScreenMuteClickListener(BaseScreenATView view) {
    this.screenView = view;
  }

  @SensorsDataInstrumented
  @Override
  public final void onClick(View v) {

    if (screenView.videoController != null && screenView.videoView != null) {
      // The mute state comes from the player view; when there is none, the video is treated as
      // unmuted and the click mutes it.
      boolean mute = false;
      if (screenView.videoController.playerView != null) {
        mute = screenView.videoController.playerView.isMute();
      }
      if (!mute) {
        // The muted field stores the new state on the screen view as well as on the video view and
        // controller.
        screenView.muted = true;
        screenView.videoView.setMute(true);

        screenView.videoController.setMuted(true);
      } else {
        screenView.muted = false;
        screenView.videoView.setMute(false);

        screenView.videoController.setMuted(false);
      }
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    } else {
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
  }
}
