/*
 * Maps clicks on a panel to actions for its action handler, based on the configured click area and
 * on which view was clicked.
 */
package com.belrenor.ui.callbacks;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.belrenor.sdk.basead.ui.PanelView;

/** @ClassName: PanelClickListener @Title: Panel 点击事件包装类 */
public final class PanelClickListener implements View.OnClickListener {
  public final PanelView panelView;

  public PanelClickListener(PanelView view) {
    this.panelView = view;
  }

  @SensorsDataInstrumented
  @Override
  public final void onClick(View v) {
    // With no click setting no action runs, but the click is still tracked.
    if (panelView.clickSetting != null) {
      // With click area 1, only the CTA view triggers action 1, 1, and clicks elsewhere are
      // ignored.
      if (panelView.clickSetting.clickArea == 1) {

        if (v == panelView.ctaView) {
          if (panelView.actionHandler != null) {
            panelView.actionHandler.onAction(1, 1);
          }
        }
      } else {
        // For any other click area every click acts: the CTA gives 1, 1, the shake view gives 1,
        // 11, and any other view gives 1, 2.
        if (null != panelView.actionHandler) {
          if (v == panelView.ctaView) { // 点击操作控件
            panelView.actionHandler.onAction(1, 1);
          } else if (null != panelView.shakeView && v == panelView.shakeView) { // 点击摇一摇控件
            panelView.actionHandler.onAction(1, 11);
          } else {
            panelView.actionHandler.onAction(1, 2);
          }
        }
      }
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }
}
