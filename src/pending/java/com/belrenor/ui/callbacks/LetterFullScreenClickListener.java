/*
 * Sends a click on the full-screen letter view to the view as action 1, 7, then records it with
 * click tracking.
 */
package com.belrenor.ui.callbacks;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.belrenor.sdk.basead.ui.LetterFullScreenATView;

/** @ClassName: LetterFullScreenClickListener @Title: Letter Full Screen 点击事件包装类 */
public final class LetterFullScreenClickListener implements View.OnClickListener {
  public final LetterFullScreenATView view;

  public LetterFullScreenClickListener(LetterFullScreenATView view) {
    this.view = view;
  }

  @SensorsDataInstrumented
  @Override
  public final void onClick(View v) {

    view.performAction(1, 7);
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }
}
