/*
 * Makes the holder's loading view fully opaque and spins it endlessly about its own center.
 */
package com.belrenor.ui.callbacks;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public final class RotateAnimationRunnable implements Runnable {

  public final LoadingIndicator holder;

  public RotateAnimationRunnable(LoadingIndicator holder) {
    this.holder = holder;
  }

  @Override
  public void run() {
    try {
      holder.loadingView.setAlpha(1f);
      // Going from 0 to -360 degrees turns counterclockwise, and pivots at 0.5 of the view's own
      // size keep it spinning in place.
      Animation rotateAnim = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      // With the linear interpolator and infinite repeat, this gives one full turn per second at a
      // steady speed.
      rotateAnim.setDuration(1000);
      rotateAnim.setInterpolator(new LinearInterpolator());
      rotateAnim.setRepeatCount(Animation.INFINITE);
      holder.loadingView.startAnimation(rotateAnim);
    } catch (Throwable e) {

    }
  }
}
