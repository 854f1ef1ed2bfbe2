// Stand-in for Sensors Analytics' event input (com.sensorsdata, not served).
package com.sensorsdata.analytics.android.sdk.core.event;

import com.sensorsdata.analytics.android.sdk.internal.beans.EventType;

import org.json.JSONObject;

/**
 * The setters store values, but unlike the Sensors Analytics class, nothing can read them back.
 */
public class InputData {

    private String eventName;
    private JSONObject properties;
    private EventType eventType;

    public InputData setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public InputData setProperties(JSONObject properties) {
        this.properties = properties;
        return this;
    }

    public InputData setEventType(EventType eventType) {
        this.eventType = eventType;
        return this;
    }
}
