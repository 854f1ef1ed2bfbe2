// Stand-in for Sensors Analytics' JSONUtils (com.sensorsdata SDK, not served).
package com.sensorsdata.analytics.android.sdk.util;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    /** Copies every key of source into dest (dest's value is replaced). */
    public static void mergeJSONObject(JSONObject source, JSONObject dest) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            dest.put(key, source.get(key));
        }
    }
}
