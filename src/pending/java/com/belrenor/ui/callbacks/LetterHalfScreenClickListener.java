/*
 * Sends a click on the half-screen letter view to the view as action 1, 7, then records it with
 * click tracking.
 */
package com.belrenor.ui.callbacks;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.belrenor.sdk.basead.ui.LetterHalfScreenATView;

/** @ClassName: LetterHalfScreenClickListener @Title: 信纸半屏 点击事件包装类 */
public final class LetterHalfScreenClickListener implements View.OnClickListener {
  public final LetterHalfScreenATView view;

  public LetterHalfScreenClickListener(LetterHalfScreenATView view) {
    this.view = view;
  }

  @SensorsDataInstrumented
  @Override
  public final void onClick(View v) {

    view.performAction(1, 7);
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }
}
