package com.belrenor.ui.callbacks;

import android.view.View;
import android.view.ViewGroup;

/**
 * An ad view's loading indicator: the view that turns, the parent it goes into and its size in
 * pixels (AddViewRunnable adds it, RotateAnimationRunnable turns it). No file holds this class;
 * written from those two.
 */
public final class LoadingIndicator {
  public final ViewGroup parent;
  public final View loadingView;
  public final int size;

  public LoadingIndicator(ViewGroup parent, View loadingView, int size) {
    this.parent = parent;
    this.loadingView = loadingView;
    this.size = size;
  }
}
