/*
 * Links a screen ad view to the action handler interface: actions go straight to the view, and
 * close requests are decided from the view's show state, its confirm dialog and its skip and block
 * flags.
 */
package com.belrenor.ui.callbacks;

import android.app.Dialog;

import com.belrenor.close.CloseChecker;
import com.belrenor.sdk.basead.ui.BaseScreenATView;

/** @ClassName: BaseScreenActionHandler @Title: Screen 视图动作回调 */
public final class BaseScreenActionHandler implements ActionHandler {

  public final BaseScreenATView screenView;

  public BaseScreenActionHandler(BaseScreenATView view) {
    this.screenView = view;
  }

  @Override
  public void onAction(int type, int subType) {
    // 回调上层
    screenView.performAction(type, subType);
  }

  /**
   * @return 已经处理过则直接返回true，否则返回false交由上层处理
   */
  @Override
  public boolean handleClose() {
    // A close needs all three: CloseChecker must allow it, no confirm dialog may be showing, and
    // the view must be skippable and not blocked.
    if (CloseChecker.canClose(screenView.showState, screenView.requestInfo)) {

      // 弹窗正在显示时不处理
      if (screenView.confirmDialogHelper != null) {
        Dialog dialog = screenView.confirmDialogHelper.dialog;
        if (dialog != null && dialog.isShowing()) {
          // While the confirm dialog is showing, false leaves the close to the upper layer instead
          // of closing under the dialog.
          return false;
        }
      }

      if (screenView.skippable && !screenView.closeBlocked) {
        screenView.performAction(4, 5);
        return true;
      }
    }
    return false;
  }
}
