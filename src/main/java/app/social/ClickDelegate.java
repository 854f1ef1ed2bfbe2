/*
 * Forwards a tap on one view to another: the view carrying this listener makes targetView run its
 * own click handling, then the tap is recorded for analytics.
 */
package app.social;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ClickDelegate implements View.OnClickListener {

    private View targetView;

    public ClickDelegate(View targetView) {
        this.targetView = targetView;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        targetView.performClick();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
