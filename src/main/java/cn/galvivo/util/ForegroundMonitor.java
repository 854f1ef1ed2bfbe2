package cn.galvivo.util;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.galvivo.application.MyApplication;
import cn.galvivo.util.stats.AppForegroundTracker;
import cn.galvivo.utilcode.util.Utils;

/**
 * Tells the KTV room's listeners when the app comes to the foreground or goes to the background,
 * as AppForegroundTracker sees it.
 */
public class ForegroundMonitor {
    private static final ForegroundMonitor INSTANCE = new ForegroundMonitor();

    private final Map<ForegroundListener, Utils.OnAppStatusChangedListener> registered = new ConcurrentHashMap<>();

    protected ForegroundMonitor() {
    }

    public static ForegroundMonitor getInstance() {
        return INSTANCE;
    }

    /** Tells the listener each change until it is removed; a listener is added once. */
    public void addListener(final ForegroundListener listener) {
        if (listener == null || registered.containsKey(listener)) {
            return;
        }
        Utils.OnAppStatusChangedListener status = new Utils.OnAppStatusChangedListener() {
            @Override
            public void onForeground(Activity activity) {
                listener.onBecameForeground();
            }

            @Override
            public void onBackground(Activity activity) {
                listener.onBecameBackground();
            }
        };
        registered.put(listener, status);
        AppForegroundTracker.getInstance(MyApplication.getAppContext()).addStatusListener(status);
    }

    public void removeListener(ForegroundListener listener) {
        if (listener == null) {
            return;
        }
        Utils.OnAppStatusChangedListener status = registered.remove(listener);
        if (status != null) {
            AppForegroundTracker.getInstance(MyApplication.getAppContext()).removeStatusListener(status);
        }
    }

    public interface ForegroundListener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /** The listener under the name the KTV room declares it. */
    public interface OnForegroundListener extends ForegroundListener {
    }
}
