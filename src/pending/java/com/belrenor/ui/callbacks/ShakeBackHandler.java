/*
 * Intercepts a close by passing it to the next back press handler; with no next handler it returns
 * false and does not intercept.
 */
package com.belrenor.ui.callbacks;

import com.belrenor.intercept.CloseInterceptor;
import com.belrenor.sdk.basead.ui.ShakeNativeBorderThumbView;

public final class ShakeBackHandler implements CloseInterceptor {
  public final ShakeNativeBorderThumbView shakeView;
  public final BackPressHandler next;

  public ShakeBackHandler(ShakeNativeBorderThumbView view, BackPressHandler next) {
    this.shakeView = view;
    this.next = next;
  }

  @Override
  public boolean intercept() {
    String style = shakeView.style;

    return next != null && next.handleBackPress();
  }
}
