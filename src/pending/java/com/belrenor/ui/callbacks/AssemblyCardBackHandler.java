/*
 * Handles a back press on the assembly card splash view by closing the view when closing is
 * allowed.
 */
package com.belrenor.ui.callbacks;

import com.belrenor.close.CloseChecker;
import com.belrenor.sdk.basead.ui.AsseblemCardSplashATView;

public final class AssemblyCardBackHandler implements BackPressHandler {
  public final AsseblemCardSplashATView view;

  public AssemblyCardBackHandler(AsseblemCardSplashATView view) {
    this.view = view;
  }

  @Override
  public boolean handleBackPress() {
    // The press is consumed only when CloseChecker allows a close for the current show state and
    // request and the close is not blocked; otherwise false lets the back press go on.
    if (CloseChecker.canClose(view.showState, view.requestInfo) && !view.closeBlocked) {
      view.performAction(4, 5);
      return true;
    }
    return false;
  }
}
