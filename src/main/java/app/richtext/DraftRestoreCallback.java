/*
 * Starts restoring an old-format draft when prepare() is called. It shows a progress dialog on the
 * activity, sets up the renderer, and hands itself to a DraftRestoreTask on the thread pool. Its
 * fields carry the converter, activity and source draft to that task.
 */
package app.richtext;

import android.app.Activity;
import android.os.AsyncTask;

import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.renderer.Renderer;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;

/**
 * 短片草稿还原
 */
public class DraftRestoreCallback implements ShortFilmJSONManager.PrepareCallback {

    public final ShortFilmConverter converter;
    public final Activity activity;
    public final Draft draft;
    /**
     * Written by DraftRestoreTask during background work and read later by EditLaunchCallback; it
     * stays null until then.
     */
    public Draft restoredDraft;

    public DraftRestoreCallback(ShortFilmConverter converter, Activity activity, Draft draft) {
        this.converter = converter;
        this.activity = activity;
        this.draft = draft;
    }

    @Override
    public void prepare() {

        final CustomProgressDialog mProgressDialog = AppUtil.getProgressDialog(activity, "正在读取旧版草稿,请耐心等待...");

        AppUtil.safeShow(mProgressDialog);

        Renderer.setup();

        final DraftRestoreTask mTask = new DraftRestoreTask(this, mProgressDialog);

        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
