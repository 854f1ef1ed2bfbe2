/*
 * Passes a click action from the panel to the panel's action handler, and drops it when no handler
 * is set.
 */
package com.belrenor.ui.callbacks;

import com.belrenor.action.ClickActionCallback;
import com.belrenor.sdk.basead.ui.PanelView;

public final class PanelActionListener implements ClickActionCallback {
  public final PanelView panelView;

  public PanelActionListener(PanelView view) {
    this.panelView = view;
  }

  @Override
  public void onClickAction(int mainClick, int subClick) {
    if (null != panelView.actionHandler) {
      panelView.actionHandler.onAction(mainClick, subClick);
    }
  }
}
