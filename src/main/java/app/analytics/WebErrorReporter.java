/*
 * Limits web view error reports so each error code reaches the statistics tracker only a few times
 * while the class is loaded. report is an alias, and reportWebViewError keeps a static count per
 * code.
 */
package app.analytics;

import java.util.HashMap;
import java.util.Map;

import analytics2.StatUtil;

import org.json.JSONObject;

public class WebErrorReporter {

    /**
     * Holds how many reports have been sent so far for each code. The map is static and shared by
     * every caller.
     */
    public static Map<Integer, Integer> errorCounts = new HashMap<>();

    /** The half-page web view's name for reportWebViewError. */
    public static void report(String serverEvent, int errorCode, JSONObject params) {
        reportWebViewError(serverEvent, errorCode, params);
    }

    // Each error code is reported at most five times
    public static void reportWebViewError(
            String serverEvent,
            Integer errorCode,
            JSONObject params) {
        if (errorCode == null) {
            return;
        }
        // A code seen for the first time starts at zero. For example, the sixth call for code -2
        // finds the value 5 and returns without sending.
        Integer value = 0;
        if (errorCounts.get(errorCode) != null) {
            value = errorCounts.get(errorCode);
        }
        if (value == null || value >= 5) {
            return;
        }

        errorCounts.put(errorCode, value + 1);

        // The event always goes out under the fixed name "web_view_error" with the params as
        // given.
        StatUtil.trackEvent2("web_view_error", params);
    }

}
