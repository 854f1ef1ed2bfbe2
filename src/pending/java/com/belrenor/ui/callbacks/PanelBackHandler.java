/*
 * Lets the panel's action handler decide a back press; without a handler it returns false, so the
 * press is not consumed.
 */
package com.belrenor.ui.callbacks;

import com.belrenor.sdk.basead.ui.PanelView;

public final class PanelBackHandler implements BackPressHandler {
  public final PanelView panelView;

  public PanelBackHandler(PanelView view) {
    this.panelView = view;
  }

  @Override
  public boolean handleBackPress() {
    if (panelView.actionHandler != null) {
      return panelView.actionHandler.handleClose();
    }
    return false;
  }
}
