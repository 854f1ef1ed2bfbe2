package app.device;

import android.util.Log;

public class DebugLog {
    public static void logDebug(String str) {
        Log.d("", str);
    }

    public static void logError(String str) {
        Log.e("", str);
    }
}
