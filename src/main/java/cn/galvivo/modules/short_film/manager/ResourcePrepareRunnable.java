/*
 * Bundles a manager, an activity and a prepare callback. When run, it creates a progress dialog
 * for that activity and starts a ResourceCheckTask, which later reads the activity and callback
 * back from this object.
 */
package cn.galvivo.modules.short_film.manager;

import android.app.Activity;

import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;

public class ResourcePrepareRunnable implements Runnable {
    public final ShortFilmJSONManager manager;
    public final Activity activity;
    public final ShortFilmJSONManager.PrepareCallback callback;

    public ResourcePrepareRunnable(ShortFilmJSONManager manager, Activity activity, ShortFilmJSONManager.PrepareCallback callback) {
        this.manager = manager;
        this.activity = activity;
        this.callback = callback;
    }


    @Override
    public void run() {
        final CustomProgressDialog dialog = AppUtil.getProgressDialog(activity, "系统资源准备中...");

        // AsyncTask.execute must be called on the main thread, so run() has to execute there. Each
        // run creates a new dialog and task.
        ResourceCheckTask checkTask = new ResourceCheckTask(this, dialog);
        checkTask.execute();
    }
}
