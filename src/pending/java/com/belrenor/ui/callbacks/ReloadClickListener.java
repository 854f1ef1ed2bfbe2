/*
 * Reloads the MRAID web view on a click-to-reload tap, through the reload listener's MRAID view.
 */
package com.belrenor.ui.callbacks;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.belrenor.sdk.basead.ui.ClickToReLoadView;

/** @ClassName: ReloadClickListener @Description: 点击刷新重新加载的包装类，1 秒内重复点击忽略 */
public final class ReloadClickListener implements View.OnClickListener {
  public final ClickToReLoadView reloadView;
  /**
   * Time of the last accepted click in epoch milliseconds; it starts at 0, so the first click
   * always passes.
   */
  public long lastClickTime;

  public ReloadClickListener(ClickToReLoadView view) {
    this.reloadView = view;
  }

  @SensorsDataInstrumented
  @Override
  public final void onClick(View v) {

    long currentTimeMillis = System.currentTimeMillis();
    // A click counts only if it comes more than 1000 ms after the last accepted one, so clicks at
    // t and t+800 reload once; ignored clicks leave lastClickTime unchanged but are still tracked.
    if (currentTimeMillis - lastClickTime > 1000L) {
      lastClickTime = currentTimeMillis;
      if (reloadView.reloadListener != null) {
        ((MraidReloadListener) reloadView.reloadListener).mraidView.loadMraidWebView(3);
      }
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }
}
