// Stand-in for Sensors Analytics' ScreenAutoTracker (com.sensorsdata SDK, not served): a page that names its own URL and properties.
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public interface ScreenAutoTracker {
    String getScreenUrl();

    JSONObject getTrackProperties() throws JSONException;
}
