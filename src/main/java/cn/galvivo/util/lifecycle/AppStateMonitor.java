package cn.galvivo.util.lifecycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.galvivo.application.MyApplication;
import cn.galvivo.util.stats.AppForegroundTracker;

/**
 * Tells listeners when the app comes to the foreground or goes to the background: it passes on
 * AppForegroundTracker's changes (that tracker counts the started activities) under the names
 * SocketService uses.
 */
public class AppStateMonitor implements AppForegroundTracker.AppStateListener {

    public interface AppStateListener {
        void onAppForeground();

        void onAppBackground();
    }

    private static final AppStateMonitor INSTANCE = new AppStateMonitor();

    private final List<AppStateListener> listeners = new CopyOnWriteArrayList<>();

    public static AppStateMonitor getInstance() {
        // The tracker forgets its listeners when a new Application registers it, so this joins
        // again on each call (registerListener ignores a repeat).
        AppForegroundTracker.getInstance(MyApplication.getAppContext()).registerListener(INSTANCE);
        return INSTANCE;
    }

    public void addListener(AppStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onStatsForeground() {
        for (AppStateListener l : listeners) {
            l.onAppForeground();
        }
    }

    @Override
    public void onStatsBackground() {
        for (AppStateListener l : listeners) {
            l.onAppBackground();
        }
    }
}
