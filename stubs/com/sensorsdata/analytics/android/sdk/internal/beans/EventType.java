// Stand-in for Sensors Analytics' event kinds (com.sensorsdata, not served).
package com.sensorsdata.analytics.android.sdk.internal.beans;

public enum EventType {
    TRACK
}
