/*
 * Downloads resource bundles into AppConfig.externalDir and reports progress as Messages on a
 * Handler. The bundles cover templates, short films, music with lyrics, split-body backgrounds and
 * stickers, and subtitle typefaces and effects. Most bundles are a gzipped JSON config whose
 * "resource" array lists files. The config is fetched only when the saved, unzipped copy is
 * missing or its MD5 differs from the etag. It is unzipped into a .tmp file, and for templates and
 * short films its resources are fetched before the temp replaces the saved config. Entry points
 * send a start message, give each part a start offset (idx) and a share (ratio) of 0–100, then
 * send one completion message with the combined result; the handler field is the state they share,
 * and release clears it.
 */
package cn.galvivo.modules.album_new.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import analytics2.StatUtil;

import app.config.AppConfig;
import app.film.download.DownloadManager;
import app.film.download.ResourceDownloader;

import cn.galvivo.bean.MusicNetBeanResponse.MusicBean;
import cn.galvivo.modules.album_new.model.bean.DownloadBean;
import cn.galvivo.modules.album_new.model.bean.PreTemplateListResponse;
import cn.galvivo.modules.album_new.model.bean.SubTitleEffectBody.SubTitleEffectItem;
import cn.galvivo.modules.album_new.model.bean.SubTitleTypeFaceBody.SubTitleTypeFace;
import cn.galvivo.modules.album_new.model.bean.TemplateListBody.TemplateItem;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean.ShortFilmTemplateItemBean;
import cn.galvivo.modules.split_body.bean.SplitBodyBackgroundBean;
import cn.galvivo.modules.split_body.bean.SplitBodyStickerBean;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.GzipUtils;
import cn.galvivo.util.HttpClientHelper;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.FileUtils;

import presenter.BasePresenter2;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPresenter extends BasePresenter2 {
  private static final String TAG = "DownloadPresenter";

  /**
   * Supplies the what codes for the no-argument entry points; the *With and *Task variants take a
   * ProgressRange, so a caller can use other codes on the same Handler.
   */
  public ProgressRange progressRange = new ProgressRange();
  /**
   * Public and set by the owner; while it is null every progress send is skipped, and release sets
   * it back to null.
   */
  public Handler handler;

  /**
   * Progress is an absolute 0–100 value already computed by the caller, not an increment. The
   * field is read once into a local, so a concurrent release cannot null it between the check and
   * obtainMessage.
   */
  public final void sendProgress(String key, int progress, boolean downloadSuccess, int what) {
    Handler h = handler;
    if (h == null) {
      return;
    }

    Message m = h.obtainMessage();
    DownloadBean downloadBean = new DownloadBean();
    downloadBean.key = key;
    downloadBean.downloadProgress = progress;
    downloadBean.downloadSuccess = downloadSuccess;

    m.what = what;
    m.obj = downloadBean;

    if (h != null) {
      h.sendMessage(m);
    }
  }

  /**
   * An empty path reports false (not missing); otherwise the result is true only when nothing
   * exists at the path.
   */
  public static boolean isPathMissing(String path) {
    if (ValidationUtils.isEmpty(path)) {
      return false;
    }
    File file = new File(path);
    return !file.exists();
  }

  /**
   * Every etag comparison in this class goes through this shorthand, with the MD5 check switched
   * on.
   */
  public static boolean isFileChanged(String path, String etag) {
    return isFileOutdated(path, etag, true);
  }

  /**
   * Decides whether a local file must be fetched again. An empty path or empty etag gives false,
   * so an entry without an etag is treated as current and is not downloaded. A missing file gives
   * true. With checkMd5, the FileMd5Util digest is compared using case-sensitive String.equals, so
   * etag must match that digest exactly.
   */
  public static boolean isFileOutdated(String path, String etag, boolean checkMd5) {
    if (ValidationUtils.isEmpty(path) || ValidationUtils.isEmpty(etag)) {
      return false;
    }

    File file = new File(path);
    if (!file.exists()) {
      return true;
    }

    // With checkMd5 false, only the existence of the file decides the result.
    if (checkMd5) {
      String md5 = FileMd5Util.getFileMd5(path);
      if (!md5.equals(etag)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Retries by recursion: each failed attempt calls again with tryCount + 1 until tryCount exceeds
   * MAX_TRY_COUNT. Starting at 1, that gives at most five attempts (tryCount 1 to 5); tryCount 6
   * returns false without a request. The same callback is handed to every attempt, so it can see
   * progress from several tries.
   */
  public static boolean downloadWithRetry(String url, String saveFile, int tryCount,
                                          HttpClientHelper.DownloadCallback callback) {
    boolean success;
    if (tryCount > MAX_TRY_COUNT) {
      success = false;
    } else {
      success = CloudAdapter.INSTANCE.downloadFile(url, saveFile, callback);
      if (!success) {
        success = downloadWithRetry(url, saveFile, tryCount + 1, callback);
      }
    }

    return success;
  }

  /**
   * Same retry scheme as downloadWithRetry, with no callback. An existing file is not deleted
   * between attempts.
   */
  public final boolean downloadRawFile(String url, String saveFile, int tryCount) {
    boolean success;
    if (tryCount > MAX_TRY_COUNT) {
      success = false;
    } else {
      success = CloudAdapter.INSTANCE.downloadFile(url, saveFile, null);
      if (!success) {
        success = downloadRawFile(url, saveFile, tryCount + 1);
      }
    }

    return success;
  }

  /**
   * Before each attempt an existing file is deleted, so bytes from a failed try are not kept. When
   * nothing exists yet, FileUtil.INS.makeDirs prepares the directories.
   */
  public static boolean downloadFileRetry(String url, File file, int tryCount) {
    boolean success;
    if (tryCount > MAX_TRY_COUNT) {
      success = false;
    } else {
      if (file.exists()) {
        file.delete();
      } else {
        FileUtil.INS.makeDirs(file);
      }
      success = CloudAdapter.INSTANCE.downloadFile(url, file.getAbsolutePath(), null);
      if (!success) {
        success = downloadFileRetry(url, file, tryCount + 1);
      }
    }

    return success;
  }

  /**
   * Twin of downloadFileRetry that takes a path string. Most config and resource downloads here
   * call it with tryCount 1.
   */
  public static boolean downloadFileToPath(String url, String filePath, int tryCount) {
    boolean success;
    if (tryCount > MAX_TRY_COUNT) {
      success = false;
    } else {
      File file = new File(filePath);
      if (file.exists()) {
        file.delete();
      } else {
        FileUtil.INS.makeDirs(file);
      }
      success = CloudAdapter.INSTANCE.downloadFile(url, filePath, null);
      if (!success) {
        success = downloadFileToPath(url, filePath, tryCount + 1);
      }
    }

    return success;
  }

  /**
   * Unzips only after a successful download, and the gunzip result is returned. A corrupt archive
   * therefore reports false even though the transfer worked.
   */
  public boolean downloadAndUnzip(String url, String filePath) {
    boolean isDownloaded = downloadFileToPath(url, filePath, 1);
    if (isDownloaded) {
      return GzipUtils.gunzipPath(filePath);
    } else {
      return false;
    }
  }

  /**
   * Saves url under AppConfig.externalDir + path. For a .gz url, ".gz" is stripped from the
   * target, the archive is kept at target.tmp.gz, unzipped to target.tmp, and copied over the
   * target. For example, path "a/b.json.gz" gives saveFile externalDir + "a/b.json" and archive
   * externalDir + "a/b.json.tmp.gz".
   */
  public boolean downloadToResource(String url, String path) {
    boolean isSuccess = false;
    if (url.endsWith(".gz")) {
      String saveFile = (AppConfig.externalDir + path).replace(".gz", "");
      FileUtil.mkParentDir(saveFile);
      String tempFile = saveFile + ".tmp";
      String unGzipFile = tempFile + ".gz";
      // An archive left from an earlier run is unzipped first. It is downloaded again only when
      // that unzip fails, and downloadFileToPath deletes the old archive before each attempt.
      boolean isFileExist = new File(unGzipFile).exists();
      if (isFileExist) {
        boolean isGzip = GzipUtils.gunzipPath(unGzipFile);
        if (isGzip) {
          FileUtil.INS.copyFile(tempFile, saveFile);
          // The .tmp copy is removed once it has been copied to the final file.
          new File(tempFile).delete();
          isSuccess = true;
        } else {
          isSuccess = downloadFileToPath(url, unGzipFile, 1);
          if (isSuccess) {
            isSuccess = GzipUtils.gunzipPath(unGzipFile);
            if (isSuccess) {
              FileUtil.INS.copyFile(tempFile, saveFile);
              new File(tempFile).delete();
            }
          }
        }
      } else {
        isSuccess = downloadFileToPath(url, unGzipFile, 1);
        if (isSuccess) {
          isSuccess = GzipUtils.gunzipPath(unGzipFile);
          if (isSuccess) {
            FileUtil.INS.copyFile(tempFile, saveFile);
            new File(tempFile).delete();
          }
        }
      }
    } else {
      // Non-gzip urls are saved as-is with up to five attempts, and no existing file is deleted
      // first.
      String saveFile = AppConfig.externalDir + path;
      isSuccess = downloadRawFile(url, saveFile, 1);
    }

    return isSuccess;
  }

  /**
   * Fetches a gzipped config only when the saved copy is missing or its MD5 differs from etag;
   * otherwise it returns true without network access. It does not read the config's resource list,
   * so callers run parseResourceList afterwards. An empty url returns false.
   */
  public final boolean downloadConfigFile(String url, String path, String etag, String cdn) {
    if (ValidationUtils.isEmpty(url)) {
      return false;
    }
    // Relative urls are joined to the cdn base; absolute http or https urls are used unchanged.
    if (!(url.startsWith("http://") || url.startsWith("https://"))) {
      url = AppConfig.joinUrl(cdn, url);
    }
    // replace drops each ".gz" occurrence, so "cfg/a.json.gz" is saved as externalDir +
    // "cfg/a.json".
    String saveFile = (AppConfig.externalDir + path).replace(".gz", "");
    FileUtil.mkParentDir(saveFile);
    boolean isTemplateFileExist = isFileChanged(saveFile, etag);
    boolean isSuccess;
    if (isTemplateFileExist) {
      String tempFile = saveFile + ".tmp";
      String gzipFile = tempFile + ".gz";
      // The archive lands at saveFile.tmp.gz. The copy below reads the unzipped data from
      // saveFile.tmp, so the saved config is replaced only after both download and unzip succeed.
      boolean isDownloaded = downloadFileRetry(url, new File(gzipFile), 1);
      if (isDownloaded) {
        isSuccess = GzipUtils.gunzipFile(new File(gzipFile));
        if (isSuccess) {
          isSuccess = FileUtil.INS.copyFile(tempFile, saveFile);
          // After a successful replace, the sibling saveFile.log is deleted.
          FileUtils.delete(saveFile + ".log");
        }
        // The .tmp file is removed whether or not unzip and copy worked, leaving the previous
        // saved config untouched on failure.
        new File(tempFile).delete();
      } else {
        isSuccess = false;
        LogUtil.log("DownloadPresenter", "downloadOnlyMvStyle download Gzipfile error");
      }
    } else {
      isSuccess = true;
    }

    return isSuccess;
  }

  /**
   * An existing final file counts as done with no etag check, so this method fetches a lyric file
   * once and does not refresh it. Data is written to path.tmp and copied to the final path only on
   * success, so a failed fetch does not leave partial data at the final path.
   */
  public final boolean downloadLyricFile(String url, String path) {
    if (ValidationUtils.isEmpty(url) || ValidationUtils.isEmpty(path)) {
      return false;
    }

    String saveFile = AppConfig.externalDir + path;
    File file = new File(saveFile);
    if (file.exists()) {
      return true;
    }

    File tmpFile = new File(saveFile + ".tmp");
    if (tmpFile.exists()) {
      tmpFile.delete();
    }
    // Any stale temp is deleted and a fresh empty one is created before DownloadManager.fetchFile
    // writes into it.
    FileUtil.createFile(tmpFile);

    boolean isSuccess = DownloadManager.getInstance().fetchFile(url, tmpFile);
    if (isSuccess) {
      isSuccess = FileUtil.INS.copyFile(saveFile + ".tmp", saveFile);
      tmpFile.delete();

      // If the copy failed but left something at the final path, it is removed; otherwise the
      // early return above would treat it as finished next time.
      if (!isSuccess && file.exists()) {
        file.delete();
      }
    }

    return isSuccess;
  }

  /**
   * Downloads a song's audio and up to four optional lyric files. idx is the absolute progress
   * where this song starts, and musicRatio is its share of 0–100. Audio progress covers 80% of the
   * share, lyrics report nothing, and a final message jumps to the full share. For example, idx 50
   * and musicRatio 0.25 send 50 + (int)(0.25 * 0.8 * 50) = 60 at half the audio, then 50 + 25 = 75
   * at the end.
   */
  public final boolean downloadMusicAssets(String key, MusicBean musicBean, int idx,
                                           double musicRatio, ProgressRange progressRange) {
    /**
     * 第一步，下载背景音乐
     */
    String audioPath = AppConfig.externalDir + musicBean.audio_path;
    File audioFile = new File(audioPath);
    FileUtil.createFile(audioFile);

    boolean isAudioFileChanged = isFileChanged(audioPath, musicBean.audio_etag);
    boolean audioSuccess;
    // Only audio judged changed is deleted and downloaded again. The onProgress3 values are
    // multiplied by musicRatio * 0.8 and added to idx, so the code treats them as a 0–100
    // percentage.
    if (isAudioFileChanged) {
      audioFile.delete();
      audioSuccess = DownloadManager.getInstance().doDownload(musicBean.audio_url, audioFile,
          null, 1, new ResourceDownloader.ProgressListener() {
            @Override
            public void onProgress3(int progress) {
              postProgress(DownloadPresenter.this, key,
                  idx + (int) (musicRatio * 0.8 * progress),
                  false, progressRange.progressWhat);
            }
          });
    } else {
      audioSuccess = true;
    }

    /**
     * 第二步，下载歌词， 此处不用到下载进度
     */
    boolean lrcSuccess;
    // Each lyric variant is optional: a missing url or path counts as success, so only a declared
    // variant that fails makes the result false.
    if (ValidationUtils.isNotEmpty(musicBean.lrc_url) && ValidationUtils.isNotEmpty(musicBean.lrc_path)) {
      lrcSuccess = downloadLyricFile(musicBean.lrc_url, musicBean.lrc_path);
    } else {
      lrcSuccess = true;
    }

    boolean krcSuccess;
    if (ValidationUtils.isNotEmpty(musicBean.krc_url) && ValidationUtils.isNotEmpty(musicBean.krc_path)) {
      krcSuccess = downloadLyricFile(musicBean.krc_url, musicBean.krc_path);
    } else {
      krcSuccess = true;
    }

    boolean krcJiebaSuccess;
    if (ValidationUtils.isNotEmpty(musicBean.krc_jieba_url) && ValidationUtils.isNotEmpty(musicBean.krc_jieba_path)) {
      krcJiebaSuccess = downloadLyricFile(musicBean.krc_jieba_url, musicBean.krc_jieba_path);
    } else {
      krcJiebaSuccess = true;
    }

    boolean lrcJiebaSuccess;
    if (ValidationUtils.isNotEmpty(musicBean.lrc_jieba_url) && ValidationUtils.isNotEmpty(musicBean.lrc_jieba_path)) {
      lrcJiebaSuccess = downloadLyricFile(musicBean.lrc_jieba_url, musicBean.lrc_jieba_path);
    } else {
      lrcJiebaSuccess = true;
    }

    //下载完成，再计一次进度
    postProgress(DownloadPresenter.this, key, idx + (int) (100 * musicRatio),
        false, progressRange.progressWhat);

    // Every part is attempted even after an earlier failure; the result is true only when all five
    // parts succeeded or were skipped.
    boolean isSuccess = audioSuccess && lrcSuccess && krcSuccess && krcJiebaSuccess && lrcJiebaSuccess;
    return isSuccess;
  }

  /**
   * When the saved config is outdated, the new one is unzipped into saveFile.tmp and its resources
   * are downloaded from that temp. The temp replaces the saved config only after all resources
   * succeed, so a partly fetched bundle keeps the old config and is fetched again next time. When
   * the config is current, it is parsed anyway, so each listed resource is rechecked against its
   * etag.
   */
  public final boolean downloadShortFilmConfig(String key, ShortFilmTemplateItemBean item, int idx,
                                               double mvRatio, ProgressRange progressRange) {
    String configPath = item.config_path;
    String configEtag = item.config_etag;
    // config_path serves both as the url path on item.cdn and, without ".gz", as the local path.
    String url = AppConfig.joinUrl(item.cdn, configPath);
    String saveFile = (AppConfig.externalDir + configPath).replace(".gz", "");
    FileUtil.mkParentDir(saveFile);
    boolean isSuccess;
    if (isFileChanged(saveFile, configEtag)) {
      String tempFile = saveFile + ".tmp";
      String gzipFile = tempFile + ".gz";
      isSuccess = downloadFileToPath(url, gzipFile, 1);
      if (isSuccess) {
        isSuccess = GzipUtils.gunzipPath(gzipFile);
        if (isSuccess) {
          // Resources are read from the freshly unzipped temp, not the saved config, so they match
          // the new etag.
          isSuccess = parseResourceList(item.cdn, tempFile, key, idx, mvRatio, progressRange);
        } else {
          LogUtil.log("DownloadPresenter", "downLoadOnlyTemplate gzipFile unGzip error");
        }
        if (isSuccess) {
          isSuccess = FileUtil.INS.copyFile(tempFile, saveFile);
          // The .log sibling is deleted only after the new config is in place.
          FileUtils.delete(saveFile + ".log");
        }
        // The temp is removed whatever the outcome; a failure before this point leaves the
        // previously saved config as it was.
        new File(tempFile).delete();
      }

    } else {
      // The current config still drives parseResourceList, so a deleted or altered resource file
      // is fetched again even though the config itself was not.
      isSuccess = parseResourceList(item.cdn, saveFile, key, idx, mvRatio, progressRange);
      if (isSuccess) {
        FileUtils.delete(saveFile + ".log");
      }
    }

    return isSuccess;
  }

  /**
   * Handles two optional layouts, config_9_16 first and then config_16_9; a null layout counts as
   * success. Each layout gets half of ratio, and config_16_9 starts at idx + 100 * ratio * 0.5.
   * With idx 0 and ratio 1, config_9_16 reports 0–50 and config_16_9 reports 50–100.
   */
  public final boolean downloadSplitBackgroundConfigs(String key, SplitBodyBackgroundBean bean, int idx,
                                                      double ratio, ProgressRange progressRange) {
    boolean isSuccess916;
    if (bean.config_9_16 != null) {
      String saveConfigPath9_16 = bean.config_9_16.config_path;
      String configEtag9_16 = bean.config_9_16.config_etag;
      isSuccess916 = downloadConfigFile(bean.config_9_16.config_url,
          saveConfigPath9_16, configEtag9_16, bean.cdn);
      if (isSuccess916) {
        // The preview image is optional and its download result is ignored; only the config and
        // its resources decide isSuccess916.
        if (ValidationUtils.isNotEmpty(bean.config_9_16.config_image_path) && ValidationUtils.isNotEmpty(bean.config_9_16.config_image_url)) {
          downloadFileRetry(bean.config_9_16.config_image_url, new File(AppConfig.externalDir + bean.config_9_16.config_image_path), 1);
        }

        // parseResourceList runs even when downloadConfigFile skipped the fetch as current, so the
        // listed resources are rechecked on every call.
        String realConfigPath9_16 = FilePathUtil.resolvePath(saveConfigPath9_16).replace(".gz", "");
        isSuccess916 = parseResourceList(bean.cdn, realConfigPath9_16, key, idx,
            ratio * 0.5, progressRange);
      }
    } else {
      isSuccess916 = true;
    }

    boolean isSuccess169;
    if (bean.config_16_9 != null) {
      String saveConfigPath = bean.config_16_9.config_path;
      String configEtag = bean.config_16_9.config_etag;
      isSuccess169 = downloadConfigFile(bean.config_16_9.config_url,
              saveConfigPath, configEtag, bean.cdn);
      if (isSuccess169) {
        if (ValidationUtils.isNotEmpty(bean.config_16_9.config_image_path) && ValidationUtils.isNotEmpty(bean.config_16_9.config_image_url)) {
          // This image is deleted and downloaded again on every call, with no etag check.
          FileUtils.delete(AppConfig.externalDir + bean.config_16_9.config_image_path);
          downloadFileRetry(bean.config_16_9.config_image_url, new File(AppConfig.externalDir + bean.config_16_9.config_image_path), 1);
        }
        String realConfigPath = FilePathUtil.resolvePath(saveConfigPath).replace(".gz", "");
        isSuccess169 = parseResourceList(bean.cdn, realConfigPath, key,
            idx + (int) (100 * ratio * 0.5), ratio * 0.5, progressRange);
      }
    } else {
      isSuccess169 = true;
    }

    return isSuccess916 && isSuccess169;
  }

  /**
   * Downloads the sticker image on every call (no etag check), then the config and its resources.
   * Both downloads are attempted regardless of each other, and both must succeed.
   */
  public final boolean downloadSplitStickerConfigs(String key, SplitBodyStickerBean bean, int idx,
                                                   double ratio, ProgressRange progressRange) {
    String saveConfigPath9_16 = bean.config_image_path;
    File saveConfigPathFile9_16 = new File(FilePathUtil.resolvePath(saveConfigPath9_16));
    boolean isSuccess = downloadFileRetry(bean.config_image_url, saveConfigPathFile9_16, 1);

    boolean isSuccessSticker = downloadConfigFile(bean.config_url, bean.config_path, bean.config_etag, bean.cdn);
    if (isSuccessSticker) {
      String realConfigPath = FilePathUtil.resolvePath(bean.config_path).replace(".gz", "");
      isSuccessSticker = parseResourceList(bean.cdn, realConfigPath, key, idx, ratio, progressRange);
    }

    return isSuccess && isSuccessSticker;
  }

  /**
   * Reads the JSON config at resFile and downloads the entries of its "resource" array in order,
   * stopping at the first failure. The result is true only if the array exists, is non-empty and
   * every entry succeeded. An empty file, a missing key or a JSONException gives false. After
   * entry i of n, progress is idx + (int)((i + 1) / n * 100 * ratio); with idx 0, ratio 0.5 and
   * four entries, entry 1 sends 12 and entry 4 sends 50.
   */
  public final boolean parseResourceList(String cdn, String resFile, String key, int idx,
                                         double ratio, ProgressRange progressRange) {

    // 读取配置文件，逐个下载其中的资源文件
    String fileContent = FileUtil.INS.readFile2String(new File(resFile));
    if (ValidationUtils.isEmpty(fileContent)) {
      return false;
    }

    boolean isSuccess = false;
    try {
      JSONObject configObj = new JSONObject(fileContent);
      if (configObj.has("resource")) {
        JSONArray resources = configObj.optJSONArray("resource");
        for (int i = 0; i < resources.length(); i++) {
          JSONObject res = resources.optJSONObject(i);
          boolean downloadSuccess = downloadResourceEntry(res, cdn);
          if (downloadSuccess) {
            if (handler != null) {
              postProgress(DownloadPresenter.this, key,
                  idx + (int) (((i + 1) * 1.0f / resources.length() * 100) * ratio),
                  false, progressRange.progressWhat);
            }
          } else {
            isSuccess = false;
            break;
          }

          // Success is set only at the last index, which is why an empty array leaves isSuccess
          // false.
          if (i == resources.length() - 1 && downloadSuccess) {
            isSuccess = true;
          }
        }
      }
    } catch (JSONException e) {
      LogUtil.printException(e);
    }
    return isSuccess;
  }

  public void downloadPreTemplate(PreTemplateListResponse.PreTemplateBean item) {
    downloadPreTemplateBean(item, progressRange);
  }

  /**
   * Runs on a new thread and downloads up to five parts of a pre-template. They are the table
   * template (required, since item.table is read without a check), its inner audio and mv, and the
   * item's own audio (held in stickerItem) and mv. Progress goes under the key
   * String.valueOf(item.id).
   */
  public void downloadPreTemplateBean(PreTemplateListResponse.PreTemplateBean item,
                                      ProgressRange progressRange) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        double templateRatio;
        double mvRatio;
        double musicRatio;

        TemplateItem templateItem = item.table;
        ShortFilmTemplateItemBean mvItem = item.mv;
        MusicBean stickerItem = item.audio;

        // configCount counts the absent optional parts, not the present ones.
        int configCount = 0;
        if (templateItem.mv == null) {
          configCount += 1;
        }
        if (templateItem.audio == null) {
          configCount += 1;
        }
        if (mvItem == null) {
          configCount += 1;
        }
        if (stickerItem == null) {
          configCount += 1;
        }
        // With all four absent, the template covers the whole range and the 0.12 shares go unused.
        // Otherwise the template takes 52 points and the remaining 48 are split evenly among the
        // present parts; two present parts get 0.24 each.
        if (configCount == 4) {
          templateRatio = 1.0;
          mvRatio = 0.12;
          musicRatio = 0.12;
        } else {
          templateRatio = 0.52;
          mvRatio = 0.48 / (4 - configCount);
          musicRatio = 0.48 / (4 - configCount);
        }

        String key = String.valueOf(item.id);
        // The start message carries progress 0 and is dropped by sendProgress if handler is null.
        postProgress(DownloadPresenter.this, key, 0, false, progressRange.startWhat);

        boolean templateSuccess = downloadTemplateItem(DownloadPresenter.this, key, templateItem,
            0, templateRatio, progressRange);

        LogUtil.log(TAG, "downloadPreTemplateBean templateSuccess = " + templateSuccess);

        // count shifts start offsets as inner parts finish. The inner audio starts at 52, and an
        // inner mv that follows starts near 52 + 100 * mvRatio.
        int count = 0;
        boolean audioInnerSuccess;
        if (templateItem.audio != null) {
          audioInnerSuccess = downloadMusicBean(DownloadPresenter.this, key, templateItem.audio,
              (int) ((templateRatio + musicRatio * count) * 100), musicRatio, progressRange);
          count++;
        } else {
          audioInnerSuccess = true;
        }

        LogUtil.log(TAG, "downloadPreTemplateBean audioInnerSuccess = " + audioInnerSuccess);

        boolean mvInnerSuccess;
        if (templateItem.mv != null) {
          mvInnerSuccess = downloadShortFilmItem(DownloadPresenter.this, key, templateItem.mv,
              (int) ((templateRatio + mvRatio * count) * 100), mvRatio, progressRange);
          count++;
        } else {
          mvInnerSuccess = true;
        }

        LogUtil.log(TAG, "downloadPreTemplateBean mvInnerSuccess = " + mvInnerSuccess);

        boolean audioSuccess;
        if (stickerItem != null) {
          audioSuccess = downloadMusicBean(DownloadPresenter.this, key, item.audio,
              (int) ((templateRatio + musicRatio * count) * 100), musicRatio, progressRange);
        } else {
          audioSuccess = true;
        }

        LogUtil.log(TAG, "downloadPreTemplateBean audioSuccess = " + audioSuccess);

        boolean mvSuccess;
        if (mvItem != null) {
          mvSuccess = downloadShortFilmItem(DownloadPresenter.this, key, mvItem,
              (int) ((templateRatio + mvRatio * count) * 100), mvRatio, progressRange);
        } else {
          mvSuccess = true;
        }

        LogUtil.log(TAG, "downloadPreTemplateBean mvSuccess = " + mvSuccess);

        // Parts are attempted independently. The completion message carries true only if every
        // part succeeded or was absent, and its progress is 0 because the what code marks
        // completion.
        boolean isSuccess = templateSuccess && mvInnerSuccess && audioInnerSuccess
            && mvSuccess && audioSuccess;
        if (handler != null) {
          postProgress(DownloadPresenter.this, key, 0, isSuccess, progressRange.completeWhat);
        }
      }
    }).start();
  }

  /**
   * Blocks until finished and returns the same result that goes out in the completion message.
   */
  public boolean downloadSplitBackground(SplitBodyBackgroundBean item) {
    return downloadSplitBackgroundWith(item, progressRange);
  }

  /**
   * Uses item.code as the key and gives the whole 0–100 range to downloadSplitBackgroundConfigs
   * (idx 0, ratio 1).
   */
  public boolean downloadSplitBackgroundWith(SplitBodyBackgroundBean item,
                                             ProgressRange progressRange) {
    if (handler != null) {
      postProgress(DownloadPresenter.this, String.valueOf(item.code), 0, false,
          progressRange.startWhat);
    }
    boolean isSuccess = downloadSplitBackgroundConfigs(String.valueOf(item.code), item,
        0, 1, progressRange);
    if (handler != null) {
      postProgress(DownloadPresenter.this, String.valueOf(item.code), 0, isSuccess,
          progressRange.completeWhat);
    }

    return isSuccess;
  }

  public boolean downloadSplitSticker(SplitBodyStickerBean item) {
    return downloadSplitStickerWith(item, progressRange);
  }

  /**
   * Same flow as downloadSplitBackgroundWith, for a sticker bundle; it blocks the calling thread.
   */
  public boolean downloadSplitStickerWith(SplitBodyStickerBean item,
                                          ProgressRange progressRange) {
    if (handler != null) {
      postProgress(DownloadPresenter.this, String.valueOf(item.code), 0, false,
          progressRange.startWhat);
    }
    boolean isSuccess = downloadSplitStickerConfigs(item.code, item,
        0, 1, progressRange);
    if (handler != null) {
      postProgress(DownloadPresenter.this, String.valueOf(item.code), 0, isSuccess,
          progressRange.completeWhat);
    }

    return isSuccess;
  }

  public void downloadShortFilm(ShortFilmTemplateItemBean item) {
    downloadShortFilmWith(item, progressRange);
  }

  /**
   * The work in downloadShortFilmTemplate runs on a fresh thread, so this returns at once and the
   * outcome arrives only as messages.
   */
  public void downloadShortFilmWith(ShortFilmTemplateItemBean item,
                                    ProgressRange progressRange) {
    new Thread(() -> {
      downloadShortFilmTemplate(item, progressRange);
    }).start();
  }

  /**
   * Drops queued messages and nulls handler. Threads still running then skip their remaining
   * messages, but their downloads are not stopped.
   */
  public void release() {
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
  }

  /**
   * Holds the three Message.what codes used for the start, progress and completion messages; they
   * are final once built.
   */
  public static class ProgressRange {
    public final int startWhat;
    public final int progressWhat;
    public final int completeWhat;

    /**
     * Receivers of the default range must switch on 121, 122 and 123.
     */
    public ProgressRange() {
      this(121, 122, 123);
    }

    public ProgressRange(int startWhat, int progressWhat, int completeWhat) {
      this.startWhat = startWhat;
      this.progressWhat = progressWhat;
      this.completeWhat = completeWhat;
    }
  }

  /**
   * This and the static helpers below only forward to an instance method on the given presenter
   * and add no logic.
   */
  public static void postProgress(DownloadPresenter downloadPresenter, String key,
                                  int progress, boolean downloadSuccess,
                                  int what) {
    downloadPresenter.sendProgress(key, progress, downloadSuccess, what);
  }

  public static boolean downloadTemplateItem(DownloadPresenter downloadPresenter, String key,
                                             TemplateItem templateItem, int idx,
                                             double ratio, ProgressRange progressRange) {
    return downloadPresenter.downloadTemplateConfig(key, templateItem, idx, ratio, progressRange);
  }

  public static boolean downloadMusicBean(DownloadPresenter downloadPresenter, String key,
                                          MusicBean musicBean, int idx,
                                          double musicRatio, ProgressRange progressRange) {
    return downloadPresenter.downloadMusicAssets(key, musicBean, idx, musicRatio, progressRange);
  }

  public static boolean downloadShortFilmItem(DownloadPresenter downloadPresenter, String key,
                                              ShortFilmTemplateItemBean item, int idx,
                                              double mvRatio, ProgressRange progressRange) {
    return downloadPresenter.downloadShortFilmConfig(key, item, idx, mvRatio, progressRange);
  }

  public static boolean downloadSplitBackgroundItem(DownloadPresenter downloadPresenter, String key,
                                                    SplitBodyBackgroundBean item, int idx,
                                                    double ratio, ProgressRange progressRange) {
    return downloadPresenter.downloadSplitBackgroundConfigs(key, item, idx, ratio, progressRange);
  }

  public static boolean downloadResourceObject(DownloadPresenter downloadPresenter,
                                               JSONObject res, String cdn) {
    return downloadPresenter.downloadResourceEntry(res, cdn);
  }

  //判断模版是否已经被下载了
  public static boolean isResourceUpToDate(String configPath) {
    // Works only on the local copy of the config, without network access. It returns false for an
    // empty path, a missing or empty config, a parse error, or any resource whose unzipped file
    // fails its etag check. A config with no "resource" key, or only null entries, counts as up to
    // date, and entries with an empty etag are treated as current by isFileChanged.
    if (ValidationUtils.isEmpty(configPath)) {
      return false;
    }

    configPath = configPath.replace(".gz", "");
    File configFile = new File(AppConfig.externalDir + configPath);
    if (!configFile.exists()) {
      return false;
    }

    String fileContent = FileUtil.INS.readFile2String(configFile);
    if (ValidationUtils.isEmpty(fileContent)) {
      return false;
    }

    boolean everyMd5Same = true;
    try {
      JSONObject configObj = new JSONObject(fileContent);
      if (configObj.has("resource")) {
        JSONArray resources = configObj.optJSONArray("resource");
        for (int i = 0; i < resources.length(); i++) {
          JSONObject res = resources.optJSONObject(i);
          if (res != null) {
            String path = res.optString("path");
            // Resource paths are checked in unzipped form, because downloadResourceEntry keeps .gz
            // resources unzipped beside the archive path.
            path = !TextUtils.isEmpty(path) ? path.replace(".gz", "") : "";
            String etag = res.optString("etag");
            String etagFilePath = AppConfig.externalDir + path;
            boolean isFileChanged = isFileChanged(etagFilePath, etag);
            if (isFileChanged) {
              everyMd5Same = false;
              break;
            }
          }
        }
      }
    } catch (Exception e) {
      everyMd5Same = false;
    }

    return everyMd5Same;
  }

  /**
   * Same flow as downloadShortFilmConfig, but it does not delete the .log sibling. An outdated
   * config is unzipped into saveFile.tmp and its resources are fetched; the temp is copied over
   * saveFile only if all succeed. A current config is re-parsed, so its resources are rechecked.
   */
  public final boolean downloadTemplateConfig(String key, TemplateItem templateItem, int idx,
                                              double templateRatio, ProgressRange progressRange) {
    String saveConfigPath = templateItem.config_path;
    String configEtag = templateItem.config_etag;
    String url = AppConfig.joinUrl(templateItem.cdn, saveConfigPath);
    String saveFile = (AppConfig.externalDir + saveConfigPath).replace(".gz", "");
    FileUtil.mkParentDir(saveFile);

    boolean isSuccess;
    String tempFile = saveFile + ".tmp";
    // True when the saved config is missing or its MD5 differs from configEtag, meaning a new
    // config must be fetched.
    boolean isTemplateFileExist = isFileChanged(saveFile, configEtag);
    //资源文件改变
    if (isTemplateFileExist) {
      String gzipFile = tempFile + ".gz";
      boolean isDownloaded = downloadFileToPath(url, gzipFile, 1);
      if (isDownloaded) {
        isSuccess = GzipUtils.gunzipPath(gzipFile);
        if (isSuccess) {
          isSuccess = parseResourceList(templateItem.cdn, tempFile, key, idx, templateRatio, progressRange);
        } else {
          LogUtil.log("DownloadPresenter", "downLoadOnlyTemplate gzipFile unGzip error");
        }
      } else {
        isSuccess = false;
      }
      if (isSuccess) {
        isSuccess = FileUtil.INS.copyFile(tempFile, saveFile);
      }
      // The temp is removed in every outcome of the fetch branch; on failure the older saved
      // config remains.
      new File(tempFile).delete();
    } else {
      isSuccess = parseResourceList(templateItem.cdn, saveFile, key, idx, templateRatio, progressRange);
    }

    return isSuccess;
  }

  /**
   * Downloads one {path, etag} entry from cdn + path into externalDir + path. A null entry or an
   * empty path gives false, and so does a path whose canonical form falls outside externalDir,
   * such as one using ".." to climb above it.
   */
  public final boolean downloadResourceEntry(JSONObject res, String cdn) {
    if (res != null) {
      String path = res.optString("path");
      String etag = res.optString("etag");
      if (ValidationUtils.isNotEmpty(path)) {
        String url = AppConfig.joinUrl(cdn, path);
        String unZipFilePath = AppConfig.externalDir + path;
        if (!isInsideExternalDir(unZipFilePath)) {
          LogUtil.log(TAG, "downloadResourceEntry path outside external dir: " + path);
          return false;
        }

        // The parent directory is created only after the path has passed the externalDir check.
        FileUtil.mkParentDir(unZipFilePath);
        boolean isSuccess;

        // For .gz resources, the etag is compared with the unzipped file (path without ".gz"), so
        // a matching unzipped copy skips the download. Otherwise the archive is downloaded to path
        // and unzipped with GzipUtils.gunzipPath.
        if (unZipFilePath.endsWith(".gz")) {
          String specialFile = unZipFilePath.replace(".gz", "");
          boolean isFileDiff = isFileChanged(specialFile, etag);
          if (isFileDiff) {
            boolean isDownloaded = downloadFileToPath(url, unZipFilePath, 1);
            if (isDownloaded) {
              isSuccess = GzipUtils.gunzipPath(unZipFilePath);
            } else {
              isSuccess = false;
            }
          } else {
            isSuccess = true;
          }
        } else {
          // Plain resources compare etag with the file itself; an entry whose etag is empty counts
          // as present and is not downloaded.
          boolean isFileDiff = isFileChanged(unZipFilePath, etag);
          if (isFileDiff) {
            isSuccess = downloadFileToPath(url, unZipFilePath, 1);
          } else {
            isSuccess = true;
          }
        }

        return isSuccess;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Upper bound for tryCount in the recursive retry helpers; starting at 1, they make at most five
   * attempts.
   */
  private static final int MAX_TRY_COUNT = 5;

  /**
   * Compares canonical paths, so ".." segments and symbolic links are resolved before the check. A
   * separator is appended to base, so target "/data/ext2/a" is rejected for base "/data/ext",
   * while target equal to base is accepted. An IOException from getCanonicalPath gives false.
   */
  private static boolean isInsideExternalDir(String filePath) {
    try {
      String base = new File(AppConfig.externalDir).getCanonicalPath();
      String target = new File(filePath).getCanonicalPath();
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return target.equals(base) || target.startsWith(prefix);
    } catch (IOException e) {
      LogUtil.printException(e);
      return false;
    }
  }

  /**
   * Runs on a new thread and reports by list position instead of a key: what 124 at the start and
   * 126 at the end, with no progress in between. It follows the downloadTemplateConfig flow with
   * the resource loop written inline.
   */
  public void downloadSubTitleTypeFace(final SubTitleTypeFace item, final int position) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        if (handler != null) {
          Message m = handler.obtainMessage();
          DownloadBean downloadBean = new DownloadBean();
          downloadBean.position = position;
          downloadBean.downloadProgress = 0;
          downloadBean.downloadSuccess = false;

          m.what = 124;
          m.obj = downloadBean;
          handler.sendMessage(m);
        }
        String saveConfigPath = item.config_path;
        String configEtag = item.config_etag;
        String url = AppConfig.joinUrl(item.cdn, saveConfigPath);
        String saveFile = (AppConfig.externalDir + saveConfigPath).replace(".gz", "");
        FileUtil.mkParentDir(saveFile);
        String tempFile = saveFile + ".tmp";
        boolean isTemplateFileExist = isFileChanged(saveFile, configEtag);
        // isSuccess starts true, so a config judged current skips the download and is reported as
        // successful.
        boolean isSuccess = true;
        if (isTemplateFileExist) {
          String gzipFile = tempFile + ".gz";
          boolean isDownloaded = downloadFileToPath(url, gzipFile, 1);
          if (isDownloaded) {
            isSuccess = GzipUtils.gunzipPath(gzipFile);
            // From here on, a readable non-empty .tmp and the resource downloads decide isSuccess.
            // An empty temp gives false, and a failed entry stops the loop at once.
            String fileContent = FileUtil.INS.readFile2String(new File(tempFile));
            if (ValidationUtils.isNotEmpty(fileContent)) {
              boolean configSuccess;
              try {
                JSONObject configObj = new JSONObject(fileContent);
                if (configObj.has("resource")) {
                  JSONArray resources = configObj.optJSONArray("resource");
                  for (int i = 0; i < resources.length(); i++) {
                    JSONObject res = resources.optJSONObject(i);
                    configSuccess = downloadResourceObject(DownloadPresenter.this, res, item.cdn);
                    if (configSuccess) {
                      if (i == resources.length() - 1) {
                        isSuccess = true;
                      }
                    } else {
                      isSuccess = false;
                      break;
                    }
                  }
                }
              } catch (JSONException e) {
                LogUtil.printException(e);
                isSuccess = false;
              }
            } else {
              isSuccess = false;
            }
          } else {
            isSuccess = false;
          }
        }

        // On success the temp config is copied over the saved one and the .log sibling is removed;
        // the temp is deleted either way.
        if (isSuccess) {
          FileUtil.INS.copyFile(tempFile, saveFile);
          FileUtils.delete(saveFile + ".log");
        }
        new File(tempFile).delete();
        if (handler != null) {
          Message m = handler.obtainMessage();
          DownloadBean downloadBean = new DownloadBean();
          downloadBean.position = position;
          downloadBean.downloadProgress = 0;
          downloadBean.downloadSuccess = isSuccess;

          m.what = 126;
          m.obj = downloadBean;
          handler.sendMessage(m);
        }
      }
    }).start();
  }//end of download subtitle typeface

  public void downloadTemplate(final TemplateItem item) {
    downloadTemplateWith(item, progressRange);
  }

  /**
   * Splits progress among the template config, its mv and its audio. Both present gives 60/20/20,
   * one present gives 60/40/0 or 60/0/40, and neither gives 100. The mv starts at templateRatio *
   * 100 and the audio after template plus mv, about 60 and 80 when both exist.
   */
  public void downloadTemplateWith(final TemplateItem templateItem,
                                   ProgressRange progressRange) {
    new Thread(new Runnable() {
      // These defaults hold when both mv and audio are present, since no branch below overrides
      // them in that case.
      double mvRatio = 0.2;
      double musicRatio = 0.2;
      double templateRatio = 0.6;

      @Override
      public void run() {
        TemplateItem item = templateItem;
        if ((item.mv == null) && (item.audio == null)) {
          mvRatio = 0.0;
          musicRatio = 0.0;
          templateRatio = 1.0;
        } else if ((item.mv != null) && (item.audio == null)) {
          mvRatio = 0.4;
          musicRatio = 0.0;
          templateRatio = 0.6;
        } else if ((item.mv == null) && (item.audio != null)) {
          mvRatio = 0.0;
          musicRatio = 0.4;
          templateRatio = 0.6;
        }

        // template_id is the progress key for every message of this download.
        int template_id = item.template_id;
        if (handler != null) {
          postProgress(DownloadPresenter.this, String.valueOf(template_id),
              0, false, progressRange.startWhat);
        }
        boolean templateDownloadSuccess = downloadTemplateItem(DownloadPresenter.this,
            String.valueOf(template_id), templateItem,
            0, templateRatio, progressRange);

        LogUtil.log(TAG, "downLoadTemPlate templateDownloadSuccess = " + templateDownloadSuccess);

        boolean mvDownloadSuccess;
        if (item.mv != null) {
          mvDownloadSuccess = downloadShortFilmItem(DownloadPresenter.this,
              String.valueOf(item.template_id), templateItem.mv,
              (int) ((templateRatio * 100)), mvRatio, progressRange);
          // On success the shared mv item is marked local from this worker thread, so anything
          // reading these flags on another thread sees them updated without synchronization.
          if (mvDownloadSuccess) {
            templateItem.mv.isLocal = true;
            templateItem.mv.isDownLoading = false;
            templateItem.mv.progress = 0;
          }
        } else {
          mvDownloadSuccess = true;
        }
        LogUtil.log(TAG, "downLoadTemPlate mvDownloadSuccess = " + mvDownloadSuccess);

        boolean audioDownloadSuccess;
        if (item.audio != null) {
          audioDownloadSuccess = downloadMusicBean(DownloadPresenter.this,
              String.valueOf(item.template_id), templateItem.audio,
              (int) ((templateRatio + mvRatio) * 100), musicRatio, progressRange);
        }else {
          audioDownloadSuccess = true;
        }
        LogUtil.log(TAG, "downLoadTemPlate audioDownloadSuccess = " + audioDownloadSuccess);

        boolean isSuccess = templateDownloadSuccess && mvDownloadSuccess && audioDownloadSuccess;
        // Reports an analytics event with id 150, carrying template_id and the overall result,
        // before the completion message.
        JSONObject paramObj = new JSONObject();
        try {
          paramObj.put("template_id", template_id);
          paramObj.put("download_success", isSuccess);
          StatUtil.onEvent(150, paramObj);
        } catch (JSONException e) {
          LogUtil.printException(e);
        }

        if (handler != null) {
          postProgress(DownloadPresenter.this, String.valueOf(template_id),
              0, isSuccess, progressRange.completeWhat);
        }
      }
    }).start();
  }//end of download template

  /**
   * Same flow as downloadSubTitleTypeFace, with what codes 134, 135 and 136. After each resource
   * it sends a progress message: entry i of n sends (int)((i + 1) / n * 100), so four entries give
   * 25, 50, 75 and 100.
   */
  public void downloadSubTitleEffect(final SubTitleEffectItem item, final int position) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        if (handler != null) {
          Message m = handler.obtainMessage();
          DownloadBean downloadBean = new DownloadBean();
          downloadBean.position = position;
          downloadBean.downloadProgress = 0;
          downloadBean.downloadSuccess = false;

          m.what = 134;
          m.obj = downloadBean;
          handler.sendMessage(m);
        }
        String saveConfigPath = item.config_path;
        String configEtag = item.config_etag;
        String url = AppConfig.joinUrl(item.cdn, saveConfigPath);
        String saveFile = (AppConfig.externalDir + saveConfigPath).replace(".gz", "");
        FileUtil.mkParentDir(saveFile);
        String tempFile = saveFile + ".tmp";
        boolean isTemplateFileExist = isFileChanged(saveFile, configEtag);
        boolean isSuccess = true;
        if (isTemplateFileExist) {
          String gzipFile = tempFile + ".gz";
          boolean isDownloaded = downloadFileToPath(url, gzipFile, 1);
          if (isDownloaded) {
            isSuccess = GzipUtils.gunzipPath(gzipFile);
            String fileContent = FileUtil.INS.readFile2String(new File(tempFile));
            if (ValidationUtils.isNotEmpty(fileContent)) {
              boolean configSuccess;
              try {
                JSONObject configObj = new JSONObject(fileContent);
                if (configObj.has("resource")) {
                  JSONArray resources = configObj.optJSONArray("resource");
                  for (int i = 0; i < resources.length(); i++) {
                    JSONObject res = resources.optJSONObject(i);
                    configSuccess = downloadResourceObject(DownloadPresenter.this, res, item.cdn);
                    if (configSuccess) {
                      if (handler != null) {
                        Message m2 = handler.obtainMessage();
                        DownloadBean downloadBean = new DownloadBean();
                        downloadBean.position = position;
                        downloadBean.downloadProgress = (int) ((i + 1) * 1.0f / resources.length() * 100);
                        downloadBean.downloadSuccess = false;

                        m2.what = 135;
                        m2.obj = downloadBean;
                        handler.sendMessage(m2);
                      }
                      if (i == resources.length() - 1) {
                        isSuccess = true;
                      }
                    } else {
                      isSuccess = false;
                      break;
                    }
                  }
                }
              } catch (JSONException e) {
                LogUtil.printException(e);
                isSuccess = false;
              }
            } else {
              isSuccess = false;
            }
          } else {
            isSuccess = false;
          }
        }

        // On success the temp config is copied over the saved one and the .log sibling is removed;
        // the temp is deleted in every case.
        if (isSuccess) {
          FileUtil.INS.copyFile(tempFile, saveFile);
          FileUtils.delete(saveFile + ".log");
        }
        new File(tempFile).delete();

        if (handler != null) {
          Message m = handler.obtainMessage();
          DownloadBean downloadBean = new DownloadBean();
          downloadBean.position = position;
          downloadBean.downloadSuccess = isSuccess;

          m.what = 136;
          m.obj = downloadBean;
          handler.sendMessage(m);
        }
      }
    }).start();
  }

  public void downloadSplitBackgroundWithMusic(SplitBodyBackgroundBean backgroundBean,
                                               List<MusicBean> musicBeans,
                                               ShortFilmTemplateItemBean shortFilmBean) {
    downloadSplitBackgroundMusicTask(backgroundBean, musicBeans, shortFilmBean, progressRange);
  }

  /**
   * Runs on a new thread. The key comes from the background's template_id, otherwise the short
   * film's, otherwise the first song's id. The background takes the first 37 points and the
   * remaining 63 are split evenly among the songs and the short film.
   */
  public void downloadSplitBackgroundMusicTask(SplitBodyBackgroundBean backgroundBean,
                                               List<MusicBean> musicBeans,
                                               ShortFilmTemplateItemBean shortFilmBean,
                                               ProgressRange progressRange) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        String key;
        if (backgroundBean != null) {
          key = String.valueOf(backgroundBean.template_id);
        } else if (shortFilmBean != null) {
          key = String.valueOf(shortFilmBean.template_id);
        } else {
          // With nothing to key the messages on, the thread ends without sending any message.
          if (musicBeans != null && musicBeans.size() > 0) {
            MusicBean musicBean = musicBeans.get(0);
            key = String.valueOf(musicBean.id);
          } else {
            return;
          }
        }
        postProgress(DownloadPresenter.this, key, 0, false, progressRange.startWhat);
        int configCount;
        if (musicBeans != null) {
          configCount = musicBeans.size();
        } else {
          configCount = 0;
        }
        if (shortFilmBean != null) {
          configCount += 1;
        }

        double musicRatio;
        double mvRatio;
        double backgroundRatio;
        // Two songs plus a short film give configCount 3 and 0.21 each, so the songs start near 37
        // and 58 and the film near 79; the int cast truncates.
        if (configCount != 0) {
          mvRatio  = musicRatio = 0.63 / (configCount);
          backgroundRatio = 0.37;
        } else {
          backgroundRatio = 1.0;
          musicRatio = 0.0;
          mvRatio = 0.0;
        }
        boolean isSplitBackgroundSuccess;
        if (backgroundBean != null) {
          isSplitBackgroundSuccess = downloadSplitBackgroundItem(DownloadPresenter.this,
              key, backgroundBean,
              0, backgroundRatio, progressRange);
        } else {
          isSplitBackgroundSuccess = true;
        }

        boolean isMusicSuccess = true;
        int count = 0;
        // Every song is attempted even after one fails; isMusicSuccess stays true only if all
        // succeed.
        if (musicBeans != null && musicBeans.size() > 0) {
          for (MusicBean musicBean : musicBeans) {
            boolean isDownloadSuccess = downloadMusicBean(DownloadPresenter.this,
                key, musicBean,
                (int) ((backgroundRatio + musicRatio * count) * 100), musicRatio, progressRange);
            count++;
            isMusicSuccess = isDownloadSuccess && isMusicSuccess;
          }
        }

        boolean isMvSuccess;
        // A short film whose template_id is d0012, d0013, d0014 or d0015 is not downloaded and
        // counts as success, though it was still counted in configCount.
        if (shortFilmBean != null
            && !"d0012".equals(shortFilmBean.template_id)
            && !"d0013".equals(shortFilmBean.template_id)
            && !"d0014".equals(shortFilmBean.template_id)
            && !"d0015".equals(shortFilmBean.template_id)) {
          isMvSuccess = downloadShortFilmItem(DownloadPresenter.this, key, shortFilmBean,
              (int) ((backgroundRatio + musicRatio * count) * 100), mvRatio, progressRange);
        } else {
          isMvSuccess = true;
        }

        boolean isSuccess = isSplitBackgroundSuccess && isMusicSuccess && isMvSuccess;

        if (handler != null) {
          postProgress(DownloadPresenter.this, key, 0, isSuccess, progressRange.completeWhat);
        }
      }
    }).start();
  }

  /**
   * Runs on a new thread and keys messages on the main film, else the en film, else the first
   * song, else the op film. The main short film covers the first 37 points. The remaining 63 are
   * split evenly among the songs and the en and op films. The films use musicRatio as their share,
   * which has the same value as mvRatio.
   */
  public void downloadShortFilmMusicTask(ShortFilmTemplateItemBean mainShortFilmBean,
                                         List<MusicBean> musicBeans,
                                         ShortFilmTemplateItemBean enShortFilmBean,
                                         ShortFilmTemplateItemBean opShortFilmBean,
                                         ProgressRange progressRange) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        String key;
        if (mainShortFilmBean != null) {
          key = String.valueOf(mainShortFilmBean.template_id);
        } else if (enShortFilmBean != null) {
          key = String.valueOf(enShortFilmBean.template_id);
        } else if (musicBeans != null && musicBeans.size() > 0) {
            MusicBean musicBean = musicBeans.get(0);
          key = String.valueOf(musicBean.id);
        } else if (opShortFilmBean != null) {
          key = String.valueOf(opShortFilmBean.template_id);
        } else {
          return;
        }

        postProgress(DownloadPresenter.this, key, 0, false, progressRange.startWhat);

        int configCount;
        if (musicBeans != null) {
          configCount = musicBeans.size();
        } else {
          configCount = 0;
        }

        if (enShortFilmBean != null) {
          configCount += 1;
        }

        if (opShortFilmBean != null) {
          configCount += 1;
        }

        double musicRatio;
        double mvRatio;
        double enGtRatio;
        if (configCount != 0) {
          mvRatio = musicRatio = 0.63 / (configCount);
          enGtRatio = 0.37;
        } else {
          // With no extra parts, the main short film covers the full range.
          mvRatio = musicRatio = 0.0;
          enGtRatio = 1.0;
        }
        boolean mainMvSuccess;
        if (mainShortFilmBean != null) {
          mainMvSuccess = downloadShortFilmItem(DownloadPresenter.this, key, mainShortFilmBean,
              0, enGtRatio, progressRange);
        } else {
          mainMvSuccess = true;
        }

        boolean musicSuccess = true;
        int count = 0;
        if (musicBeans != null && musicBeans.size() > 0) {
          for (MusicBean musicBean : musicBeans) {
            boolean isDownloadSuccess = downloadMusicBean(DownloadPresenter.this, key, musicBean,
                (int) ((enGtRatio + musicRatio * count) * 100), musicRatio, progressRange);
            count++;
            musicSuccess = isDownloadSuccess && musicSuccess;
          }
        }
        boolean enGtSuccess;
        // Films whose template_id is mv_default or mv_default1 are skipped and count as success.
        if (enShortFilmBean != null && !"mv_default".equals(enShortFilmBean.template_id)
            && !"mv_default1".equals(enShortFilmBean.template_id)) {
          enGtSuccess = downloadShortFilmItem(DownloadPresenter.this, key, enShortFilmBean,
              (int) ((enGtRatio + musicRatio * count) * 100), musicRatio, progressRange);
          count++;
        } else {
          enGtSuccess = true;
        }

        boolean opGtSuccess;
        // TextUtils.equals also accepts a null template_id here, which simply does not match
        // either default id.
        if (opShortFilmBean != null
            && !TextUtils.equals("mv_default", opShortFilmBean.template_id)
            && !TextUtils.equals("mv_default1", opShortFilmBean.template_id)) {
          opGtSuccess = downloadShortFilmItem(DownloadPresenter.this, key, opShortFilmBean,
              (int) ((enGtRatio + musicRatio * count) * 100), musicRatio, progressRange);
        } else {
          opGtSuccess = true;
        }

        boolean isSuccess = mainMvSuccess && musicSuccess && enGtSuccess && opGtSuccess;
        if (handler != null) {
          postProgress(DownloadPresenter.this, key, 0, isSuccess, progressRange.completeWhat);
        }
      }
    }).start();
  }

  /**
   * Runs on the thread started by downloadShortFilmWith and gives the film the whole range. The
   * start and completion messages rely on the null check inside sendProgress.
   */
  private void downloadShortFilmTemplate(ShortFilmTemplateItemBean item,
                                         ProgressRange progressRange) {
    String key = String.valueOf(item.template_id);
    //启动下载进度回调
    postProgress(DownloadPresenter.this, key, 0, false, progressRange.startWhat);

    boolean isSuccess = downloadShortFilmConfig(key, item, 0, 1, progressRange);
    postProgress(DownloadPresenter.this, key, 0, isSuccess, progressRange.completeWhat);
  }

  public void downloadShortFilmWithMusic(ShortFilmTemplateItemBean mainShortFilmBean,
                                         List<MusicBean> musicBeans,
                                         ShortFilmTemplateItemBean filmTemplateItemBean) {
    downloadShortFilmMusicAssets(mainShortFilmBean, musicBeans, filmTemplateItemBean, progressRange);
  }

  /**
   * Same flow as downloadShortFilmMusicTask without an op film. The key comes from the main film,
   * else the en film, else the first song, and the main film covers the first 37 points when any
   * other part is present.
   */
  public void downloadShortFilmMusicAssets(ShortFilmTemplateItemBean mainShortFilmBean,
                                           List<MusicBean> musicBeans,
                                           ShortFilmTemplateItemBean enShortFilmBean,
                                           ProgressRange progressRange) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        String key;
        if (mainShortFilmBean != null) {
          key = String.valueOf(mainShortFilmBean.template_id);
        } else if (enShortFilmBean != null) {
          key = String.valueOf(enShortFilmBean.template_id);
        } else {
          if (musicBeans != null && musicBeans.size() > 0) {
            MusicBean musicBean = musicBeans.get(0);
            key = String.valueOf(musicBean.id);
          } else {
            return;
          }
        }
        postProgress(DownloadPresenter.this, key, 0, false, progressRange.startWhat);

        int configCount;
        if (musicBeans != null) {
          configCount = musicBeans.size();
        } else {
          configCount = 0;
        }

        if (enShortFilmBean != null) {
          configCount += 1;
        }

        double musicRatio;
        double mvRatio;
        double enGtRatio;
        if (configCount != 0) {
          mvRatio  = musicRatio = 0.63 / (configCount);
          enGtRatio = 0.37;
        } else {
          mvRatio  = musicRatio = 0.0;
          enGtRatio = 1.0;
        }
        boolean mainMvSuccess;
        if (mainShortFilmBean != null) {
          mainMvSuccess = downloadShortFilmItem(DownloadPresenter.this, key, mainShortFilmBean,
              0, enGtRatio, progressRange);
        } else {
          mainMvSuccess = true;
        }

        boolean musicSuccess = true;
        int count = 0;
        if (musicBeans != null && musicBeans.size() > 0) {
          for (MusicBean musicBean : musicBeans) {
            boolean isDownloadSuccess = downloadMusicBean(DownloadPresenter.this, key, musicBean,
                (int) ((enGtRatio + musicRatio * count) * 100), musicRatio, progressRange);
            count++;
            musicSuccess = isDownloadSuccess && musicSuccess;
          }
        }
        boolean enGtSuccess;
        if (enShortFilmBean != null && !"mv_default".equals(enShortFilmBean.template_id)
            && !"mv_default1".equals(enShortFilmBean.template_id)) {
          enGtSuccess = downloadShortFilmItem(DownloadPresenter.this, key, enShortFilmBean,
              (int) ((enGtRatio + musicRatio * count) * 100), musicRatio, progressRange);
        } else {
          enGtSuccess = true;
        }
        // The completion message is true only if the main film, all songs and the en film
        // succeeded or were skipped.
        boolean isSuccess = mainMvSuccess && musicSuccess && enGtSuccess;
        //下载完成进度回调
        if (handler != null) {
          postProgress(DownloadPresenter.this, key, 0, isSuccess, progressRange.completeWhat);
        }
      }
    }).start();
  }

  public void downloadTemplateWithMusic(TemplateItem templateItemBean, List<MusicBean> musicBeans,
                                        ShortFilmTemplateItemBean filmTemplateItemBean) {
    downloadTemplateMusicTask(templateItemBean, musicBeans, filmTemplateItemBean, progressRange);
  }

  /**
   * Runs on a new thread. The key comes from the template, else the film bean, else the first
   * song. The template config takes the first 37 points (held in mvRatio). The remaining 63 are
   * split evenly among the template's audio, the extra songs, the template's mv and the film bean,
   * in that order. With a template that has audio and mv plus one song, each of the three parts
   * gets 0.21 and they start near 37, 58 and 79.
   */
  public void downloadTemplateMusicTask(TemplateItem templateItemBean,
                                        List<MusicBean> musicBeans,
                                        ShortFilmTemplateItemBean filmTemplateItemBean,
                                        ProgressRange progressRange) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        String key;
        if (templateItemBean != null) {
          key = String.valueOf(templateItemBean.template_id);
        } else if (filmTemplateItemBean != null) {
          key = String.valueOf(filmTemplateItemBean.template_id);
        } else {
          if (musicBeans != null && musicBeans.size() > 0) {
            MusicBean musicBean = musicBeans.get(0);
            key = String.valueOf(musicBean.id);
          } else {
            return;
          }
        }
        postProgress(DownloadPresenter.this, key, 0, false, progressRange.startWhat);

        int configCount;
        if (musicBeans != null) {
          configCount = musicBeans.size();
        } else {
          configCount = 0;
        }

        if (templateItemBean != null && templateItemBean.audio != null) {
          configCount += 1;
        }

        if (filmTemplateItemBean != null) {
          configCount += 1;
        }

        if (templateItemBean != null && templateItemBean.mv != null) {
          configCount += 1;
        }

        double musicRatio;
        double audioRatio;
        double mvRatio;
        if (configCount != 0) {
          audioRatio = musicRatio = 0.63 / (configCount);
          mvRatio = 0.37;
        } else {
          audioRatio = musicRatio = 0.0;
          mvRatio = 1.0;
        }

        boolean templateSuccess;
        if (templateItemBean != null) {
          templateSuccess = downloadTemplateItem(DownloadPresenter.this, key,
              templateItemBean, 0, mvRatio, progressRange);
        } else {
          templateSuccess = true;
        }

        // Both branches below assign audioInnerSuccess, so its false initial value is never read.
        boolean audioInnerSuccess = false;
        int count = 0;
        if (templateItemBean != null && templateItemBean.audio != null) {
          audioInnerSuccess = downloadMusicBean(DownloadPresenter.this, key,
              templateItemBean.audio,
              (int) ((mvRatio  + audioRatio * count) * 100), audioRatio, progressRange);
          count++;
        } else {
          audioInnerSuccess = true;
        }

        boolean isMusicSuccess;
        if (musicBeans != null && musicBeans.size() > 0) {
          isMusicSuccess = true;
          for (MusicBean musicBean : musicBeans) {
            boolean isDownloadSuccess = downloadMusicBean(DownloadPresenter.this, key, musicBean,
                (int) ((mvRatio  + musicRatio * count) * 100), musicRatio, progressRange);
            count++;
            isMusicSuccess = isDownloadSuccess && isMusicSuccess;
          }
        } else {
          isMusicSuccess = true;
        }

        boolean enGtSuccess;
        // The template's mv is skipped and counts as success when its id is mv_default or
        // mv_default1; it takes the slot after the songs.
        if (templateItemBean != null && templateItemBean.mv != null
            && !"mv_default".equals(templateItemBean.mv.template_id)
            && !"mv_default1".equals(templateItemBean.mv.template_id)) {
          enGtSuccess = downloadShortFilmItem(DownloadPresenter.this, key,
              templateItemBean.mv,
              (int) ((mvRatio + musicRatio * count) * 100), musicRatio, progressRange);
          count++;
        } else {
          enGtSuccess = true;
        }

        boolean opGtSuccess;
        if (filmTemplateItemBean != null
            && !"mv_default".equals(filmTemplateItemBean.template_id)
            && !"mv_default1".equals(filmTemplateItemBean.template_id)) {
          opGtSuccess = downloadShortFilmItem(DownloadPresenter.this, key, filmTemplateItemBean,
              (int) ((mvRatio + musicRatio * count) * 100), musicRatio, progressRange);
        } else {
          opGtSuccess = true;
        }

        // Parts were attempted independently; the completion message is true only if every part
        // succeeded or was skipped.
        boolean isSuccess = templateSuccess && isMusicSuccess
            && audioInnerSuccess && enGtSuccess && opGtSuccess;

        if (handler != null) {
          postProgress(DownloadPresenter.this, key, 0, isSuccess, progressRange.completeWhat);
        }
      }
    }).start();
  }
}//end of class
