/*
 * Converts an old draft off the main thread and, on success, replaces the stored draft with a new
 * one. doInBackground loads the serialized SlideFilmCache from the draft's serialized path and
 * builds a ShortFilmCache through the converter. It then saves that cache into a fresh draft and
 * copies the old draft's metadata over. onPostExecute dismisses the dialog, then either chains
 * into EditLaunchCallback through ensureDefaultExist or shows a failure toast.
 */
package app.richtext;

import android.os.AsyncTask;

import cn.galvivo.cache.SlideFilmCache;
import cn.galvivo.modules.short_film.bean.ShortFilmCache;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import app.tools.SlideCacheHandler;

public class DraftRestoreTask extends AsyncTask<Void, Void, Boolean> {
    public final DraftRestoreCallback callback;
    public final CustomProgressDialog progressDialog;

    public DraftRestoreTask(DraftRestoreCallback callback, CustomProgressDialog progressDialog) {
        this.callback = callback;
        this.progressDialog = progressDialog;
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        final SlideFilmCache cache
                = (SlideFilmCache) SlideCacheHandler.loadObject(FilePathUtil.resolvePath(callback.draft.getSerPath()));

        // A missing cache, or one without a drama, ends the task with false, so onPostExecute
        // shows the failure toast.
        if (cache == null || cache.getDrama() == null) {
            return false;
        }
        final ShortFilmCache shortFilmCache = callback.converter.buildShortFilmCache(cache.getDrama());

        // The new draft is created before the conversion result is checked, so restoredDraft is
        // assigned even when false is returned below.
        callback.restoredDraft = ShortFilmCacheStore.createDraft(
                callback.draft.getSlideCode(),
                callback.draft.getOldSlideCode()
        );

        if (shortFilmCache != null) {
            final ShortFilmCacheStore mDb = ShortFilmCacheStore.getInstance();
            mDb.saveCacheAndCopy(shortFilmCache, callback.restoredDraft);

            callback.restoredDraft.duration = cache.duration;

            // The config etag is the MD5 of the file at the new draft's config path, read after
            // saveCacheAndCopy has run. The cloud etag and upload flag are reset so the draft
            // counts as not uploaded.
            final String configPath = FilePathUtil.resolvePath(callback.restoredDraft.getConfigPath());
            final String configEtag = FileMd5Util.getFileMd5(configPath);

            callback.restoredDraft.setConfigEtag(configEtag);
            callback.restoredDraft.setCloudConfigEtag(null);
            callback.restoredDraft.setUploadedCloudStorage(false);

            // Keeps the original's logo, name, save time, renderer, work id and storage on the
            // restored draft.
            callback.restoredDraft.setLogoEtag(callback.draft.getLogoEtag());
            callback.restoredDraft.setLogoPath(callback.draft.getLogoPath());
            callback.restoredDraft.setName(callback.draft.getName());
            callback.restoredDraft.setSavedAt(callback.draft.getSavedAt());
            callback.restoredDraft.setRenderer(callback.draft.getRenderer());
            callback.restoredDraft.setWorkId(callback.draft.getWorkId());
            callback.restoredDraft.setStorage(callback.draft.getStorage());

            // The old draft is deleted only once the new one is saved; if the save fails, the old
            // one remains.
            if (DraftDao.getInstance().createOrUpdate(callback.restoredDraft)) {
                DraftDao.getInstance().delete(callback.draft);
            }

            // A short pause before returning; an interrupt is only logged, and the task still
            // reports success.
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                LogUtil.e(e);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        AppUtil.safeDismiss(progressDialog);
        // Unboxing is safe because doInBackground returns only the literals true or false.
        if (aBoolean) {
            final ShortFilmJSONManager.PrepareCallback prepareCallback = new EditLaunchCallback(this);
            ShortFilmJSONManager.INS.ensureDefaultExist(callback.activity, prepareCallback);
        } else {
            ToastUtils2.showShortToast("草稿还原失败");
        }
    }
}
