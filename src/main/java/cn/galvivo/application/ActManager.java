/*
 * Keeps weak references to the app's live activities and a short trail of the screens the user
 * resumed. INS is the single instance: onActCreate adds a reference, onActDestory drops it, and
 * the finish methods close activities and reset the list. Every access to the list locks on acts.
 * onAppStart and onActResume append "->name(MMdd:HHmmss)" entries to the trail, which getActPath
 * reads. The static fromStart flag is read by BaseActivity.onCreate, which restarts the app for
 * any screen other than StartActivity while the flag is false.
 */
package cn.galvivo.application;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public enum ActManager {

    INS;

    private static boolean fromStart = false;

    public static boolean isFromStart() {
        return fromStart;
    }

    public static void setFromStart(boolean fromStart) {
        ActManager.fromStart = fromStart;
    }

    private List<WeakReference<Activity>> acts = new ArrayList<>();

    /**
     * The lock is held only while the reference is taken; callers that iterate the returned list
     * do so without it.
     */
    public List<WeakReference<Activity>> getActs() {
        synchronized (acts){
            return acts;
        }
    }

    public void onActCreate(Activity act) {
        synchronized (acts){
            acts.add(new WeakReference<Activity>(act));
        }
    }

    public void onActDestory(Activity act) {
        synchronized (acts){
            // Matches are gathered first and removed after the loop, because removing inside the
            // for-each would throw ConcurrentModificationException; cleared references are pruned
            // in the same pass.
            List<WeakReference<Activity>> across = new ArrayList<>();
            for (WeakReference<Activity> ref : acts) {
                Activity a = ref.get();
                if (a == null || a == act) {
                    across.add(ref);
                }
            }
            acts.removeAll(across);
        }
    }

    public void finishAllAct() {
        synchronized (acts) {
            for (WeakReference<Activity> ref : acts) {
                Activity a = ref.get();
                if (a != null && !a.isFinishing()) {
                    a.finish();
                }
            }
            acts.clear();
        }
    }

    /**
     * Activities are compared by exact class, so every instance of act's class stays open.
     * Afterwards the list holds only act itself.
     */
    public void finishAllBut(Activity act){
        synchronized (acts) {
            for (WeakReference<Activity> ref : acts) {
                Activity a = ref.get();
                if(a != null && a.getClass() != act.getClass()){
                    if(!a.isFinishing()){
                        a.finish();
                    }
                }
            }
            acts.clear();
            acts.add(new WeakReference<Activity>(act));
        }
    }

    /**
     * finish all activities but the last one of the given class
     */
    public void finishAllBut(Class<? extends Activity> cls){
        synchronized (acts) {
            Activity firstActByClass = null;
            for (WeakReference<Activity> ref : acts) {
                Activity a = ref.get();
                if (a == null) {
                    continue;
                }
                if(a.getClass() != cls){
                    if(a != null && !a.isFinishing()){
                        a.finish();
                    }
                } else {
                    // Each later match overwrites this, so it ends as the last live instance of
                    // cls in creation order, which is the one kept.
                    firstActByClass = a;
                }
            }
            acts.clear();
            if (firstActByClass != null) {
                acts.add(new WeakReference<>(firstActByClass));
            }
        }
    }

    public void onAppStart(){
        // Marks a process start in the trail with "|||" and a timestamp.
        addActPath("|||("+dateFormat.format(new Date())+")");
    }

    public void onActResume(Activity act){
        addActPath(act.getClass().getSimpleName()+"("+dateFormat.format(new Date())+")");
    }
    private StringBuilder actPath = new StringBuilder();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd:HHmmss", Locale.CHINA);
    public void addActPath(String actName){
        // Example: at 1501 characters, the first 300 become "...", leaving 1204, and then the new
        // entry is appended. The cut can fall in the middle of an entry.
        if(actPath.length() > 1500){
            actPath.replace(0, 300, "...");
        }
        actPath.append("->");
        actPath.append(actName);
    }

    public String getActPath(){
        return actPath.toString();
    }

}
