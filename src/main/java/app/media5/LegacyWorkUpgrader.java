/*
 * Converts a legacy local work, whose slide cache sits in a .ser file beside its mp4, into a draft
 * with its own config file, then opens the short-film editor on that draft. Loading and validating
 * the cache happen on the calling thread. Conversion, saving and the database update run in an
 * AsyncTask on the thread pool, with a progress dialog shown from onPreExecute until
 * onPostExecute. The video record gets the new config path and that file's MD5 before the editor
 * is launched with the draft as JSON.
 */
package app.media5;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import cn.galvivo.cache.SlideFilmCache;
import cn.galvivo.modules.short_film.activity.ShortFilmEditMainActivity;
import cn.galvivo.modules.short_film.bean.ShortFilmCache;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import app.richtext.ShortFilmCacheStore;
import app.richtext.ShortFilmConverter;
import app.tools.SlideCacheHandler;

import json.JsonUtil;

/**
 * 将文件存储方式升级到新版本 (生成 Draft)
 */
public class LegacyWorkUpgrader {
    public void upgradeLegacyWork(Activity activity, Video video) {
        // The cache path swaps ".mp4" for ".ser", e.g. "works/a.mp4" becomes "works/a.ser";
        // replace acts on every occurrence in the path.
        String cachePath = video.getMp4Path().replace(".mp4", ".ser");
        SlideFilmCache cache = (SlideFilmCache) SlideCacheHandler.loadObject(FilePathUtil.resolvePath(cachePath));
        // A non-empty errorMsg makes doInBackground return false without touching the cache.
        String errorMsg = SlideCacheHandler.validate(cache);

        CustomProgressDialog loadDialog = AppUtil.getProgressDialog(activity, "升级旧版本地作品中...");
        new AsyncTask<Void, Void, Boolean>() {
            // The draft is built when the task object is constructed, on the calling thread, so
            // the save, onPostExecute and the editor callback all use the same draft; it is
            // created even if the upgrade later fails.
            public Draft draft = ShortFilmCacheStore.createDraft(AppUtil.getUUID(), video.getSlideCode());

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                AppUtil.safeShow(loadDialog);
            }

            @Override
            public Boolean doInBackground(Void... params) {
                if (!ValidationUtils.isStringNotEmpty(errorMsg)) {
                    if (cache != null) {
                        ShortFilmCache shortFilmCache = new ShortFilmConverter().buildShortFilmCache(cache.getDrama());
                        // When the conversion yields null, nothing is saved and the result is
                        // false, so the damaged-file message shows.
                        if (shortFilmCache != null) {
                            ShortFilmCacheStore.getInstance().saveCacheAndCopy(shortFilmCache, draft);
                            // The config path must be set before the etag line, because the MD5 is
                            // read from the file at that path.
                            video.setConfigPath(draft.getConfigPath());
                            video.setConfigEtag(FileMd5Util.getFileMd5(FilePathUtil.resolvePath(video.getConfigPath())));
                            // Persisting here makes the stored video point at the new config and
                            // etag before the editor opens.
                            VideoDao.getInstance().createOrUpdateVideo(video);
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                AppUtil.safeDismiss(loadDialog);
                if (aBoolean) {
                    // The editor starts only once ensureDefaultExist calls prepare.
                    ShortFilmJSONManager.INS.ensureDefaultExist(activity, new ShortFilmJSONManager.PrepareCallback() {
                        @Override
                        public void prepare() {
                            Intent intent = new Intent(activity, ShortFilmEditMainActivity.class);
                            intent.putExtra("draft", JsonUtil.toJson(draft));
                            intent.putExtra("config_path", video.getConfigPath());
                            activity.startActivity(intent);
                        }
                    });
                } else {
                    // Any false result, whether from a validation error, a missing cache or a
                    // failed conversion, shows the same "file damaged" message.
                    ToastUtils2.showShortToast("文件已经损坏，无法打开");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
