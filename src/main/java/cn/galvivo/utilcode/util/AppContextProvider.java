package cn.galvivo.utilcode.util;

import android.app.Activity;

/**
 * The foreground/background callbacks of the live room's views (no file holds this class;
 * written from its callers). They are registered through AppInfoUtil.
 */
public class AppContextProvider {

    /** The application context (ClipboardUtils reads the clipboard service from it). */
    public static android.content.Context getApp() {
        return cn.galvivo.application.MyApplication.getAppContext();
    }

    /** The app-state listener as the live room's fragments declare it. */
    public interface LifecycleCallback extends Utils.OnAppStatusChangedListener {
    }

    /**
     * A listener with empty defaults: a subclass overrides onForeground/onBackground, or the
     * onBecameForeground/onBecameBackground they pass on to.
     */
    public abstract static class LiveActivityLifecycleCallback implements LifecycleCallback {

        @Override
        public void onForeground(Activity activity) {
            onBecameForeground(activity);
        }

        @Override
        public void onBackground(Activity activity) {
            onBecameBackground(activity);
        }

        public void onBecameForeground(Activity activity) {
        }

        public void onBecameBackground(Activity activity) {
        }
    }

    /** r8 tabs8: told of an activity's lifecycle events (ActivityUtils.addActivityLifecycleCallbacks). */
    public abstract static class ActivityCallback {
        public void onActivityEvent(Activity activity) {
        }
    }
}
