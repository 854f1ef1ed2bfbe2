/*
 * Tracks the app's activities in two separate lists of weak references and finishes them on
 * request. The first list, acts, is shared with ActManager and is fed by onActCreate and pruned by
 * onActDestory. Every finish and lookup method over acts locks that list object. addActivity,
 * finishAllActivity and onActivityDestory use their own activityList and lock it in the same way.
 * onAppStart and onActResume append timestamped markers to a size-bounded path string that
 * getActPath returns.
 */
package cn.galvivo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import cn.galvivo.application.ActManager;
import cn.galvivo.utilcode.util.ActivityUtils;
import app.util2.StringUtils;

/**
 * 管理所有的activity
 */
public enum ActivityManagerUtils {

    /**
     * The only enum constant, so every caller shares one instance and its two lists.
     */
    INS;

    /**
     * Filled by onActCreate and pruned by onActDestory. Weak references keep this list from
     * holding destroyed activities in memory. It is ActManager's list (which BaseActivity fills),
     * so both managers see the same activities and lock the same object.
     */
    private List<WeakReference<Activity>> acts = ActManager.INS.getActs();
    /**
     * Independent of acts: filled only by addActivity, emptied by finishAllActivity and pruned by
     * onActivityDestory, always under a lock on this list.
     */
    private List<WeakReference<Activity>> activityList = new ArrayList<>();

    /**
     * Trail of resumed activities and app-start markers, trimmed by addActPath; it is not guarded
     * by any lock.
     */
    private StringBuilder actPath = new StringBuilder();
    /**
     * Formats as month and day, then hours, minutes and seconds, for the markers in actPath.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd:HHmmss", Locale.CHINA);

    private ActivityManagerUtils() {
    }

    /** ActManager's "started from the start screen" flag: one flag for both managers. */
    public static boolean isFromStart() {
        return ActManager.isFromStart();
    }

    /**
     * 以新的task打开activity
     */
    public static void openInNewTask(Context context, Intent intent) {
        //在已有的堆栈上启动Activity或启动一个全新的堆栈
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP with
        // SINGLE_TOP reuses an existing instance of the target in that task and closes what sits
        // above it, rather than stacking a new copy.
        context.getApplicationContext().startActivity(intent);
    }

    public static void setFromStart(boolean fromStart) {
        ActManager.setFromStart(fromStart);
    }

    /**
     * 记录当前activity的路径
     */
    public void addActPath(String map) {
        // Once the trail passes 1500 chars, its first 300 are replaced by "...", a net loss of
        // 297. For example, 1510 becomes 1213 before the new entry is added. The cut can fall in
        // the middle of an entry, and the check runs only before appending.
        if (actPath.length() > 1500) {
            actPath.replace(0, 300, "...");
        }
        actPath.append("->");
        actPath.append(map);
    }

    public void addActivity(Activity act) {
        synchronized (activityList) {
            // No duplicate check, so adding the same activity twice gives two entries.
            activityList.add(new WeakReference<Activity>(act));
        }
    }

    /**
     * finish指定类型的Activity
     */
    public void finishActivity(Class<? extends Activity> cls) {
        // Finishes only the first live, not-finishing instance of exactly cls (subclasses don't
        // match) and drops its entry. Removing straight from the list is done only just before
        // returning, so the iterator is never advanced after the change.
        synchronized (acts) {
            Iterator<WeakReference<Activity>> it = acts.iterator();
            WeakReference<Activity> item;
            while (it.hasNext()) {
                item = it.next();
                Activity act = item.get();
                if (act != null) {
                    if (act.getClass() == cls) {
                        if (!act.isFinishing()) {
                            acts.remove(item);
                            act.finish();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Every entry is cleared afterwards, including cleared references and activities that were
     * already finishing.
     */
    public void finishAllAct() {
        synchronized (acts) {
            for (WeakReference<Activity> act : acts) {
                Activity a = act.get();
                if (a != null && !a.isFinishing()) {
                    a.finish();
                }
            }
            acts.clear();
        }
    }

    /**
     * finish所有的activity
     */
    public void finishAllActivity() {
        synchronized (activityList) {
            // Returns without touching the list when it is empty; otherwise the list ends up
            // empty.
            if (activityList.isEmpty()) {
                return;
            }
            for (WeakReference<Activity> item : activityList) {
                final Activity activity = item.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
            activityList.clear();
        }
    }

    /**
     * 除了这个Activity之外的所有的Activity都finish
     */
    public void finishAllBut(final Activity act) {
        // Every activity of act's class is skipped, not only act, but the list ends with act
        // alone. Other instances of that class keep running and drop off the list. With a null act
        // nothing is finished and the list is left with one empty reference.
        synchronized (acts) {
            for (WeakReference<Activity> item : acts) {
                Activity a = item.get();
                if (a != null && act != null) {
                    if (a.getClass() == act.getClass()) {
                        continue;
                    }
                    if (!a.isFinishing()) {
                        a.finish();
                    }
                }
            }
            acts.clear();
            acts.add(new WeakReference<>(act));
        }
    }

    /**
     * Returns a snapshot string; later appends don't change it.
     */
    public String getActPath() {
        return actPath.toString();
    }

    /**
     * 获取指定的activity是否存在acts列表中
     */
    public Activity getActivity(Class<? extends Activity> cls) {
        // onActCreate appends, so this returns the oldest matching instance that is not finishing,
        // or null.
        synchronized (acts) {
            Iterator<WeakReference<Activity>> it = acts.iterator();
            WeakReference<Activity> item;
            while (it.hasNext()) {
                item = it.next();
                Activity act = item.get();
                if (act != null) {
                    if (act.getClass() == cls) {
                        if (!act.isFinishing()) {
                            return act;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取所有的activity的list列表
     */
    public List<WeakReference<Activity>> getActs() {
        // Hands out the shared list itself, so callers that iterate or change it should lock on it
        // as the methods here do; the lock only covers the return.
        synchronized (acts) {
            return acts;
        }
    }

    /**
     * 获取所有存活的Activities
     */
    public List<Activity> getAllActivities() {
        // Copies the live, not-finishing activities under the lock, so the caller can walk the
        // result without holding it.
        List<Activity> list = new ArrayList<>();
        synchronized (acts) {
            for (WeakReference<Activity> item : acts) {
                Activity activity = item.get();
                if (activity != null && !activity.isFinishing()) {
                    list.add(activity);
                }
            }
        }
        return list;
    }

    /**
     * 获取出于栈顶的activity
     */
    public WeakReference<Activity> getTopActivity() {
        synchronized (acts) {
            if (StringUtils.isCollectionNotEmpty(acts)) {
                // The last entry is the most recently created activity, not necessarily the one in
                // front. Its reference may already be cleared, and an empty list gives null.
                return acts.get(acts.size() - 1);
            }
        }
        return null;
    }

    /**
     * 查看制定类型的 activity是否存活
     */
    public boolean isTargetActivityTypeAlive(Class<?> mobCurrentActivity) {
        synchronized (acts) {
            for (WeakReference<Activity> item : acts) {
                // Matches the exact runtime class; subclasses do not count. A collected
                // activity (its reference cleared before onActDestory pruned it) is skipped.
                Activity a = item.get();
                // Unlike getActivity, an activity that is already finishing still counts as alive.
                if (a != null && a.getClass() == mobCurrentActivity) {
                    return true;
                }
            }
        }
        return false;
    }

    public void onActCreate(Activity act) {
        synchronized (acts) {
            // Appended at the end, which getTopActivity and getActivity rely on for order.
            acts.add(new WeakReference<>(act));
        }
    }

    /**
     * 当activity销毁的时候，将其从acts中remove掉
     */
    public void onActDestory(final Activity activity) {
        synchronized (acts) {
            // Matches are gathered first and removed after the loop, because removing inside a
            // for-each over the list would throw ConcurrentModificationException.
            List<WeakReference<Activity>> destroies = new ArrayList<>();
            for (WeakReference<Activity> item : acts) {
                Activity a = item.get();
                // Cleared references are pruned here as well, along with the destroyed activity
                // itself.
                if (a == null || a == activity) {
                    destroies.add(item);
                }
            }

            acts.removeAll(destroies);
        }
    }

    /**
     * 记录当前所加载的activity
     */
    public void onActResume(Activity act) {
        // Appends an entry of the form "SimpleName(time)" to the trail.
        addActPath(act.getClass().getSimpleName() + "(" + dateFormat.format(new Date()) + ")");
    }

    /**
     * activity未finish且未销毁时，将其从activityList中移除
     */
    public void onActivityDestory(final Activity activity) {
        synchronized (activityList) {
            // Pruning happens only for a non-null activity that is neither finishing nor
            // destroyed; in any other case the list is left as it is.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            List<WeakReference<Activity>> destroies = new ArrayList<>();
            Iterator<WeakReference<Activity>> iterator = activityList.iterator();
            while (iterator.hasNext()) {
                WeakReference<Activity> item = iterator.next();
                Activity a = item.get();
                if (a == null || a == activity) {
                    destroies.add(item);
                }
            }
            activityList.removeAll(destroies);
        }
    }

    public void onAppStart() {
        // The "|||" marker separates app launches within the trail.
        addActPath("|||(" + dateFormat.format(new Date()) + ")");
    }

    /**
     * Compares getLocalClassName, the class name relative to the app package, with act. The last
     * live match is kept and all others are finished. A null act finishes nothing and leaves no
     * match.
     */
    public void finishAllBut(String act) {
        synchronized (acts) {
            Activity topActivity = null;
            for (WeakReference<Activity> item : acts) {
                Activity a = item.get();
                if (a != null && null != act) {
                    if (!a.getLocalClassName().equals(act)) {
                        if (!a.isFinishing()) {
                            a.finish();
                        }
                    } else {
                        topActivity = a;
                    }
                }
            }
            acts.clear();
            // The list is rebuilt with the kept activity only if ActivityUtils accepts it as
            // alive.
            if (ActivityUtils.isActivityAlive(topActivity)) {
                acts.add(new WeakReference<>(topActivity));
            }
        }
    }

    /**
     * 除了cls之外的所有的Activity均finish掉
     */
    public void finishAllBut(Class<? extends Activity> cls) {
        synchronized (acts) {
            Activity topActivity = null;
            for (WeakReference<Activity> item : acts) {
                Activity a = item.get();
                // Afterwards the list holds at most one entry, the last live one seen that
                // matched.
                if (a == null || a.getClass() == cls) {
                    // Cleared references land in this branch and leave topActivity unchanged.
                    topActivity = a != null ? a : topActivity;
                } else {
                    if (!a.isFinishing()) {
                        a.finish();
                    }
                }
            }

            // Earlier matching instances are not finished, yet they are dropped from the list
            // here.
            acts.clear();
            if (null != topActivity) {
                acts.add(new WeakReference<>(topActivity));
            }
        }
    }

    /**
     * 除了cls中的class之外都finish掉
     */
    public void finishAllBut(final List<Class<? extends Activity>> cls) {
        // Unlike the other overloads, this one never clears the list, so finished entries stay
        // until onActDestory removes them. cls must be non-null, and matching is by exact class.
        synchronized (acts) {
            for (WeakReference<Activity> item : acts) {
                Activity a = item.get();
                if (a != null) {
                    if (cls.contains(a.getClass())) {
                        continue;
                    }
                    if (!a.isFinishing()) {
                        a.finish();
                    }
                }
            }
        }
    }


}
