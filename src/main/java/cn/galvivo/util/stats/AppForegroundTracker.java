/*
 * Counts started activities through lifecycle callbacks registered on the Application. getInstance
 * must run before any counting happens, because it does the registering. The two listener lists
 * are shared by every caller of the single instance. Only the 0→1 and 1→0 changes of the count are
 * passed on, first to the AppStateListeners and then to the status listeners, which also get the
 * activity.
 */
package cn.galvivo.util.stats;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cn.galvivo.utilcode.util.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the app comes to the foreground (its first started activity) and goes to
 * the background (its last started activity stops), by counting started activities.
 */
public class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public interface AppStateListener {
        void onStatsForeground();

        void onStatsBackground();
    }

    /**
     * Made lazily in getInstance, under the class lock.
     */
    private static AppForegroundTracker instance;

    /**
     * Copy-on-write lists, so a listener can add or remove listeners while an event is being sent
     * to them.
     */
    private final List<AppStateListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Utils.OnAppStatusChangedListener> statusListeners = new CopyOnWriteArrayList<>();
    /**
     * Changed only by onActivityStarted and onActivityStopped.
     */
    private int started;

    public static synchronized AppForegroundTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AppForegroundTracker();
        }
        // Registered with each new Application (a process has one; tests create one per run).
        Application app = (Application) context.getApplicationContext();
        // With a new Application, the old registration is dropped, and the count and both listener
        // lists are reset, so nothing from the old Application is counted or told.
        if (instance.app != app) {
            if (instance.app != null) {
                instance.app.unregisterActivityLifecycleCallbacks(instance);
            }
            instance.app = app;
            instance.started = 0;
            instance.listeners.clear();
            instance.statusListeners.clear();
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    private Application app;

    public void registerListener(AppStateListener listener) {
        // A repeat is ignored, so a caller that registers on every call, as
        // AppStateMonitor.getInstance does, is still told once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Adds a listener told with the activity (the live room's); a listener is added once. */
    public void addStatusListener(Utils.OnAppStatusChangedListener listener) {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removeStatusListener(Utils.OnAppStatusChangedListener listener) {
        statusListeners.remove(listener);
    }

    /** True while one of the app's activities is started. */
    public boolean isForeground() {
        return started > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment fires only when the count was 0 before. For example, a second
        // activity starting takes the count from 1 to 2 and tells no one.
        if (started++ == 0) {
            for (AppStateListener l : listeners) {
                l.onStatsForeground();
            }
            for (Utils.OnAppStatusChangedListener l : statusListeners) {
                l.onForeground(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero. After a reset to 0, a stop for an
        // activity started earlier is ignored.
        if (started > 0 && --started == 0) {
            for (AppStateListener l : listeners) {
                l.onStatsBackground();
            }
            for (Utils.OnAppStatusChangedListener l : statusListeners) {
                l.onBackground(activity);
            }
        }
    }

    /**
     * The other lifecycle events don't change the count.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
