/*
 * Thin wrappers that send debug and error messages to Android's log.
 */
package app.device;

import android.util.Log;

public class DebugLog {
    public static void logDebug(String message) {
        Log.d("", message);
    }

    public static void logError(String message) {
        Log.e("", message);
    }
}
