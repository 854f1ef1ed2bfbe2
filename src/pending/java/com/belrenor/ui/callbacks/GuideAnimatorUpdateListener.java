/*
 * Drives a guide-to-click wave on each animation frame: over the first part of the animated range
 * it moves the wave from the guide view's start point to its end point while pulsing its radius,
 * and past that point it hides the wave.
 */
package com.belrenor.ui.callbacks;

import android.animation.ValueAnimator;
import android.view.View;

import com.belrenor.sdk.basead.ui.SimpleGuideToClickView;
import com.belrenor.sdk.basead.ui.WaveAnimImageView;

public final class GuideAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

  public final SimpleGuideToClickView guideView;
  public final WaveAnimImageView waveView;

  public GuideAnimatorUpdateListener(SimpleGuideToClickView view, WaveAnimImageView waveView) {
    this.guideView = view;
    this.waveView = waveView;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    float animatedValue = (float) animation.getAnimatedValue();
    // 动画前段用于移动，之后隐藏波纹
    if (animatedValue > 0.71428573F) {
      waveView.setVisibility(View.INVISIBLE);
      return;
    }

    // Rescales the moving part to 0..1, so an animated value of 0.5 gives a fraction of about 0.7;
    // the position is then a straight line between the start and end points.
    float fractionProgress = animatedValue / 0.71428573F;

    float sx = guideView.startX + (guideView.endX - guideView.startX) * fractionProgress;
    float sy = guideView.startY + (guideView.endY - guideView.startY) * fractionProgress;
    float sr;
    // The radius shrinks from maxRadius to minRadius over the first 20% of the move and then grows
    // back: a fraction of 0.1 gives the midpoint, 0.2 gives minRadius and 1.0 gives maxRadius
    // again.
    if (fractionProgress < 0.2) {
      sr =
          (float)
              (guideView.minRadius
                  + (guideView.maxRadius - guideView.minRadius)
                      * (1f - fractionProgress * 1f / 0.2));
    } else {
      sr =
          (float)
              (guideView.minRadius
                  + (fractionProgress - 0.2) * 1.0 / 0.8
                      * (guideView.maxRadius - guideView.minRadius));
    }

    try {
      // The wave is updated and shown only while the guide view is visible; exceptions here are
      // swallowed.
      if (guideView.getVisibility() == View.VISIBLE) {
        WaveAnimParams p = new WaveAnimParams(sx, sy, sr);
        waveView.setWaveAnimParams(p);
        if (waveView.getVisibility() != View.VISIBLE) {
          waveView.setVisibility(View.VISIBLE);
        }
      }
    } catch (Throwable e) {

    }
  }
}
