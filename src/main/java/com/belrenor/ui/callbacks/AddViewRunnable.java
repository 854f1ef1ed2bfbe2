/*
 * Attaches the holder's loading view to its parent as a centered square, holder.size pixels on
 * each side, using layout params that match the parent's type.
 */
package com.belrenor.ui.callbacks;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public final class AddViewRunnable implements Runnable {

  public final LoadingIndicator holder;

  public AddViewRunnable(LoadingIndicator holder) {
    this.holder = holder;
  }

  @Override
  public void run() {
    // Any Throwable raised while adding the view is swallowed, so a failure only means no
    // indicator appears.
    try {
      // Only RelativeLayout and FrameLayout parents are handled; with any other parent the view is
      // left unattached.
      if (holder.parent instanceof RelativeLayout) {
        RelativeLayout.LayoutParams layoutParams =
            new RelativeLayout.LayoutParams(holder.size, holder.size);
        layoutParams.addRule(13);
        holder.parent.addView(holder.loadingView, layoutParams);
      } else if (holder.parent instanceof FrameLayout) {
        FrameLayout.LayoutParams layoutParams =
            new FrameLayout.LayoutParams(holder.size, holder.size);
        layoutParams.gravity = Gravity.CENTER;
        holder.parent.addView(holder.loadingView, layoutParams);
      }
    } catch (Throwable e) {

    }
  }
}
