/*
 * Runs the post-registration startup initialisation on a background thread while a progress dialog
 * is shown. Back on the main thread it dismisses the dialog, clears the global resource-check
 * flag, logs success and calls the prepare callback of the ResourcePrepareRunnable that started
 * it. That runnable supplies the activity and the callback that are checked at the end.
 */
package cn.galvivo.modules.short_film.manager;

import android.os.AsyncTask;

import cn.galvivo.modules.short_film.util.CloudLogUtil;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.utilcode.util.ActivityUtils;

import constants.AppConstants;

import app.startup.AppStartupTask;

public class ResourceCheckTask extends AsyncTask<Void, Void, Void> {
    public final ResourcePrepareRunnable runnable;
    public final CustomProgressDialog dialog;

    public ResourceCheckTask(ResourcePrepareRunnable runnable,
                             CustomProgressDialog dialog) {
        this.runnable = runnable;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground(Void... voids) {
        new AppStartupTask().initAfterRegister();
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        AppUtil.safeDismiss(dialog);

        // Cleared only after initAfterRegister has returned, so the flag stays set if the
        // background work never completes.
        AppConstants.needResourceCheck = false;

        CloudLogUtil.INSTANCE.writeLine("资源解压校验成功");
        // The callback is skipped when it is null or when the activity was finished while the task
        // ran, so a closed screen is never prepared.
        if (runnable.callback != null && ActivityUtils.isActivityAlive(runnable.activity))
            runnable.callback.prepare();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        AppUtil.safeShow(dialog);
    }
}
