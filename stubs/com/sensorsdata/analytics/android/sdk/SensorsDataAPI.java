// Stand-in for Sensors Analytics (com.sensorsdata SensorsDataAPI, not served). Records nothing.
package com.sensorsdata.analytics.android.sdk;

import com.sensorsdata.analytics.android.sdk.core.SAContextManager;

import org.json.JSONObject;

public class SensorsDataAPI {

    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();
    private final SAContextManager contextManager = new SAContextManager();

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public void track(String eventName, JSONObject properties) {
    }

    public void trackViewScreen(String url, JSONObject properties) {
    }

    /** Auto-tracking is off in the stand-in: every type counts as ignored. */
    public boolean isAutoTrackEventTypeIgnored(AutoTrackEventType type) {
        return true;
    }

    public enum AutoTrackEventType {
        APP_START, APP_END, APP_CLICK, APP_VIEW_SCREEN
    }

    public SAContextManager getSAContextManager() {
        return contextManager;
    }
}
