package cn.galvivo.util;

import android.util.Log;

/**
 * The app's log. Messages go to logcat under the tag "galvivo" unless a tag is given; long
 * messages are split into 2000-character pieces as app.util2.LogUtils2 does.
 */
public class LogUtil {

    public static final String TAG = "galvivo";

    /**
     * Set to false to silence debug and info output. Errors are always logged.
     */
    public static boolean enabled = true;

    public static void log(Object msg) {
        d(TAG, String.valueOf(msg));
    }

    /** Debug output under the given tag, like d. */
    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    /** Debug output under the given tag, like d. */
    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    /** A caught exception with its stack trace, like e. */
    public static void logError(Throwable throwable) {
        e(throwable);
    }

    /** Error output under the given tag, like e (AlbumRecommendActivity). */
    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    /** Info output under the given tag; silenced with debug output. */
    public static void i(String tag, String msg) {
        if (enabled && msg != null) {
            Log.i(tag, msg);
        }
    }

    /** Debug output under the app's tag, like d. */
    public static void debug(String msg) {
        d(TAG, msg);
    }

    /** Info output under the given tag, like i. */
    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    /** Info output under the given tag, like i. */
    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    /** A caught exception with its stack trace; always logged, like e. */
    public static void logException(Throwable throwable) {
        e(throwable);
    }

    /** The same as logException, under the name other callers use. */
    public static void printException(Throwable throwable) {
        logException(throwable);
    }

    /** The same as log(tag, msg), under the name other callers use. */
    public static void logWithTag(String tag, String msg) {
        log(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (!enabled || msg == null) {
            return;
        }
        if (msg.length() <= 2000) {
            Log.d(tag, msg);
            return;
        }
        for (int i = 0; i < msg.length(); i += 2000) {
            Log.d(tag + " " + i, msg.substring(i, Math.min(msg.length(), i + 2000)));
        }
    }

    public static void e(Throwable throwable) {
        if (throwable != null) {
            Log.e(TAG, throwable.toString(), throwable);
        }
    }

    public static void log(String tag, Object msg) {
        d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    /** The KTV room's name for error(tag, msg). */
    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    /** Logged like e (Settings' JSON errors). */
    public static void error(Throwable throwable) {
        e(throwable);
    }

    /**
     * Always logged, like e.
     */
    public static void error(String tag, String msg) {
        if (msg != null) {
            Log.e(tag, msg);
        }
    }
}
