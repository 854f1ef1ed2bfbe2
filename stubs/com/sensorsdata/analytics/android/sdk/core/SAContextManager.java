// Stand-in for Sensors Analytics' SAContextManager (com.sensorsdata, not served). Records nothing.
package com.sensorsdata.analytics.android.sdk.core;

import com.sensorsdata.analytics.android.sdk.core.event.InputData;

public class SAContextManager {

    public void trackEvent(InputData input) {
    }
}
