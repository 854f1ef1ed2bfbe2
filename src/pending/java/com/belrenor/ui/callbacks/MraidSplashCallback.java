/*
 * Handles events from the MRAID container of a splash view (binding click listeners, init failure,
 * clicks inside the creative and load completion), each passed on to the splash view.
 */
package com.belrenor.ui.callbacks;

import android.view.View;

import com.belrenor.error.AdError;
import com.belrenor.sdk.basead.ui.MraidSplashATView;

/** @ClassName: MraidSplashCallback @Title: Mraid Splash 容器额外回调 */
public final class MraidSplashCallback implements MraidCallback {
  public final MraidSplashATView splashView;

  public MraidSplashCallback(MraidSplashATView view) {
    this.splashView = view;
  }

  @Override
  public void bindClickListeners() {
    splashView.notifyEvent(106);

    // 为每个可点击视图设置点击监听
    for (int i = 0, size = splashView.clickViews.size(); i < size; i++) {
      // Null entries in clickViews are skipped, and every other view gets the splash view's shared
      // click listener.
      View bindView = (View) splashView.clickViews.get(i);
      if (bindView != null) {
        bindView.setOnClickListener(splashView.viewClickListener);
      }
    }
  }

  @Override
  public void onInitFail() {
    // On init failure an error is reported first and the splash is then dismissed.
    splashView.notifyError(new AdError("40002", "Mraid init fail with exception:"));
    splashView.dismiss(5, true);
  }

  @Override
  public void onMraidClick(String str) {
    // The creative's click URL replaces the ad content's click URL before the action runs, so the
    // action uses it.
    splashView.adContent.clickUrl = str;
    splashView.performAction(1, 13);
  }

  @Override
  public void onMraidLoaded() {
    try {
      // The delayed task is scheduled unless the ad opens directly and has no video view; a
      // negative loadDelay falls back to 100, so -1 becomes 100 while 0 stays 0.
      if (!splashView.adContent.isDirectOpen() || splashView.videoView != null) {
        int i_duration = splashView.requestInfo.setting.loadDelay;
        if (i_duration < 0) {
          i_duration = 100;
        }

        splashView.scheduleTask(i_duration, new HostSilenceParams(splashView));
      }
    } catch (Throwable e) {

    }
  }
}
