package cn.galvivo.utilcode.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.List;

import cn.galvivo.application.ActManager;
import cn.galvivo.application.MyApplication;

/**
 * Activity helpers.
 */
public class ActivityUtils {

    /** True when the activity is neither finishing nor destroyed. */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** True when the activity the context is or wraps is neither finishing nor destroyed; false for other contexts. */
    public static boolean isActivityAlive(Context context) {
        return isActivityAlive(getActivityByContext(context));
    }

    /** The name CustomerDialogUtils checks a context under: its activity is alive. */
    public static boolean isContextValid(Context context) {
        return isActivityAlive(context);
    }

    /** The activity the context is or wraps; null for other contexts (the application). */
    public static Activity getActivityByContext(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == null || base == context) {
                break;
            }
            context = base;
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * False for null, and for a context that belongs to an activity that is finishing or
     * destroyed; other contexts (the application) are alive.
     */
    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        Activity activity = getActivityByContext(context);
        return activity == null || isActivityAlive(activity);
    }

    /** The most recently created tracked activity that is still alive, or null when none is. */
    public static Activity getTopActivity() {
        List<WeakReference<Activity>> acts = ActManager.INS.getActs();
        synchronized (acts) {
            for (int i = acts.size() - 1; i >= 0; i--) {
                Activity activity = acts.get(i).get();
                if (isActivityAlive(activity)) {
                    return activity;
                }
            }
        }
        return null;
    }

    /** The tracked activities that are still alive, oldest first. */
    public static List<Activity> getActivityList() {
        List<Activity> list = new java.util.ArrayList<>();
        List<WeakReference<Activity>> acts = ActManager.INS.getActs();
        synchronized (acts) {
            for (WeakReference<Activity> ref : acts) {
                Activity activity = ref.get();
                if (isActivityAlive(activity)) {
                    list.add(activity);
                }
            }
        }
        return list;
    }

    /** The live room's name for finishActivities. */
    public static void finishActivity(Class<? extends Activity> clz) {
        finishActivities(clz);
    }

    /** The dress-up page's form; the closing animation is the system's either way. */
    public static void finishActivity(Class<? extends Activity> clz, boolean isLoadAnim) {
        finishActivities(clz);
    }

    /** The live room's names for isActivityAlive. */
    public static boolean isAlive(Activity activity) {
        return isActivityAlive(activity);
    }

    /** Finishes every tracked, not yet finishing activity of exactly this class. */
    public static void finishActivities(Class<? extends Activity> clz) {
        List<WeakReference<Activity>> acts = ActManager.INS.getActs();
        synchronized (acts) {
            for (WeakReference<Activity> ref : acts) {
                Activity activity = ref.get();
                if (activity != null && activity.getClass() == clz && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Starts the intent from the top activity; with no live activity it starts from the
     * application context in a new task.
     */
    public static void startActivity(Intent intent) {
        Activity top = getTopActivity();
        if (top != null) {
            top.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getAppContext().startActivity(intent);
        }
    }

    /** Starts the intent as startActivity(Intent) does, with the given enter and exit animations. */
    public static void startActivity(Intent intent, int enterAnim, int exitAnim) {
        startActivity(intent);
        Activity top = getTopActivity();
        if (top != null) {
            top.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    // GlobalDialogModelView's callback, told of each lifecycle event of the one activity it was added
    // for, until removed.
    private static final java.util.Map<Activity, android.app.Application.ActivityLifecycleCallbacks> BOUND =
            new java.util.HashMap<>();

    public static void addActivityLifecycleCallbacks(final Activity activity, final AppContextProvider.ActivityCallback callback) {
        if (activity == null) {
            return;
        }
        android.app.Application.ActivityLifecycleCallbacks bound = new android.app.Application.ActivityLifecycleCallbacks() {
            private void event(Activity a) {
                if (a == activity) {
                    callback.onActivityEvent(a);
                }
            }

            @Override public void onActivityCreated(Activity a, android.os.Bundle b) { event(a); }
            @Override public void onActivityStarted(Activity a) { event(a); }
            @Override public void onActivityResumed(Activity a) { event(a); }
            @Override public void onActivityPaused(Activity a) { event(a); }
            @Override public void onActivityStopped(Activity a) { event(a); }
            @Override public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { event(a); }
        };
        removeActivityLifecycleCallbacks(activity);
        BOUND.put(activity, bound);
        activity.getApplication().registerActivityLifecycleCallbacks(bound);
    }

    public static void removeActivityLifecycleCallbacks(Activity activity) {
        android.app.Application.ActivityLifecycleCallbacks bound = BOUND.remove(activity);
        if (bound != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(bound);
        }
    }
}
