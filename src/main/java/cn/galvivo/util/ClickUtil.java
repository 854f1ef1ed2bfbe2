package cn.galvivo.util;

import android.os.SystemClock;

/**
 * Guards against repeated taps.
 */
public class ClickUtil {

    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClick = -MIN_INTERVAL_MS;

    /**
     * True when the last accepted click was less than 500 ms ago; otherwise this click is accepted
     * and false is returned.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < MIN_INTERVAL_MS) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
