/*
 * On a splash click, sends event 111, then shows a dialog for the ad through the splash view's
 * dialog helper, passing a SplashDialogListener bound to the splash view.
 */
package com.belrenor.ui.callbacks;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.belrenor.dialog.DialogHelper;
import com.belrenor.sdk.basead.ui.BaseSplashATView;

/** @ClassName: SplashClickListener @Title: Splash 点击事件包装类 */
public final class SplashClickListener implements View.OnClickListener {
  public final BaseSplashATView splashView;

  public SplashClickListener(BaseSplashATView view) {
    this.splashView = view;
  }

  @SensorsDataInstrumented
  @Override
  public final void onClick(View v) {
    splashView.notifyEvent(111);
    // The helper is created on the first click and kept on the splash view, so later clicks reuse
    // it.
    if (splashView.dialogHelper == null) {
      splashView.dialogHelper = new DialogHelper();
    }
    splashView.dialogHelper.show(
        splashView.getContext(),
        splashView.adContent,
        splashView.requestInfo,
        new SplashDialogListener(splashView));
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }
}
