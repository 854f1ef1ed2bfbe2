// Stand-in for Sensors Analytics' SACoreHelper (com.sensorsdata, not served): runs queued work at once.
package com.sensorsdata.analytics.android.sdk.core;

public class SACoreHelper {

    private static final SACoreHelper INSTANCE = new SACoreHelper();

    public static SACoreHelper getInstance() {
        return INSTANCE;
    }

    public void trackQueueEvent(Runnable runnable) {
        runnable.run();
    }
}
