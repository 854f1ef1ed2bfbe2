/*
 * Handles splash video playback. Completion and errors both mark the video finished and may
 * dismiss the splash, and errors are also reported. Video clicks become ad actions, a request to
 * hide the splash images hides both, and the other callbacks do nothing.
 */
package com.belrenor.ui.callbacks;

import android.view.View;

import com.belrenor.error.AdError;
import com.belrenor.report.AdReporter;
import com.belrenor.sdk.basead.ui.BaseSdkSplashATView;
import com.belrenor.video.VideoPlayListener;

public final class SplashStateListener implements VideoPlayListener {
  public final BaseSdkSplashATView splashView;

  public SplashStateListener(BaseSdkSplashATView view) {
    this.splashView = view;
  }

  @Override
  public void onVideoPause() {
    // no-op
  }

  @Override
  public void onVideoComplete() {
    // The completed flag and the controller's state 2 are set before any dismiss, whether or not
    // the splash closes.
    splashView.videoCompleted = true;
    if (splashView.videoController != null) {
      splashView.videoController.updateState(2);
    }

    if (splashView.closeOnComplete) {
      splashView.dismiss(7, true);
    }
  }

  @Override
  public void onVideoError(AdError reason) {
    // An error follows the same path as completion and is then also reported with code 2 and the
    // error's description.
    splashView.videoCompleted = true;
    if (splashView.videoController != null) {
      splashView.videoController.updateState(2);
    }

    if (splashView.closeOnComplete) {
      splashView.dismiss(7, true);
    }
    AdReporter.report(splashView.requestInfo, splashView.adContent, 2, reason.getDescription());
  }

  @Override
  public void onDuration(long totalMills) {
    // no-op
  }

  @Override
  public void onPlayTime(long totalMills) {
    // no-op
  }

  @Override
  public void onVideoResume() {
    // no-op
  }

  @Override
  public void onVideoStart() {
    // no-op
  }

  @Override
  public void onVideoClick() {

    // When clickMode is 1, video clicks perform no action.
    if (splashView.requestInfo.setting.clickMode != 1) {
      splashView.performAction(1, 3);
    }
  }

  @Override
  public void onVideoStop() {
    // no-op
  }

  @Override
  public void onProgress(int position) {
    // no-op
  }

  @Override
  public void hideSplashImages() {
    // Each image is null-checked separately, so either one may be absent.
    if (splashView.placeholderImage != null) {
      splashView.placeholderImage.setVisibility(View.GONE);
    }

    if (splashView.splashImage != null) {
      splashView.splashImage.setVisibility(View.GONE);
    }
  }
}
