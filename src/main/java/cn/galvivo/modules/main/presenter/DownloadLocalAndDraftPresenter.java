/*
 * Restores works kept in cloud storage onto the device, as local videos or as editable drafts, and
 * handles one work at a time through a singleton queue. downloadWork either claims the single
 * active slot held in currentWorkId or appends the work to the synchronized works list. The active
 * work then passes through downloadWorkPrepare, downloadConfigFile, a recover…ConfigAndDownLoad
 * step that fetches the work's resource files, and a recover…AndDownloadTemplate step that
 * rebuilds a DraftBean, fetches template, style, font and mv assets, and saves the result to the
 * database. Network and file work runs on plain background threads, while every listener callback
 * is posted to the UI handler. Terminal paths end in complete or fail, which clear the active slot
 * and start the next queued work, so any new terminal path must call one of them or the queue
 * stalls.
 */
package cn.galvivo.modules.main.presenter;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.album_new.model.bean.CloudAskRequest;
import cn.galvivo.modules.album_new.model.bean.DraftBean;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MusicBean;
import cn.galvivo.modules.album_new.model.bean.RecordBean;
import cn.galvivo.modules.album_new.model.bean.SubTitleEffectBody;
import cn.galvivo.modules.album_new.model.bean.SubTitleTypeFaceBody;
import cn.galvivo.modules.album_new.model.bean.TemplateListBody;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.main.model.bean.CloudVideoConfig;
import cn.galvivo.modules.main.model.bean.FileCloudBean;
import cn.galvivo.modules.main.model.bean.Work;
import cn.galvivo.modules.main.utils.ResourceVerifier;
import cn.galvivo.modules.main.utils.VideoCloudUtil;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudAudioInfo;
import cn.galvivo.modules.short_film.manager.ShowActivityCheckManger;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.GzipUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import app.config.AppConfig;
import app.tools.SlideCacheHandler;
import download.DownloadProgressListener;
import json.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single-constant enum gives one process-wide instance, so the queue, the active slot and the
 * listener are shared by every caller.
 */
public enum DownloadLocalAndDraftPresenter {
    sInstance;

    private static final String TAG = "DownLoadLocalAndDraftPresenter";
    /**
     * Only one observer is held. Callbacks read this field when the posted Runnable runs, not when
     * it is posted, so a listener swapped in between still receives events already in flight.
     */
    private DownloadProgressListener listener;
    /**
     * Pending works in FIFO order: downloadWork appends at the end and doNextDownLoad removes
     * index 0. Iteration and check-then-act sequences lock on the list itself, because the
     * synchronized wrapper only guards single calls.
     */
    private List<Work> works = Collections.synchronizedList(new ArrayList<>());
    /**
     * Id of the work now in progress. A non-empty value means busy and null means idle. It is
     * volatile so the unlocked reads in isDownLoading see writes made under the works lock on
     * other threads.
     */
    private volatile String currentWorkId;

    /**
     * Entry point for one work. When checkFloatWindowState returns true, the work is neither
     * started nor queued. Otherwise the busy test and the claim of currentWorkId happen under one
     * lock, so two concurrent callers cannot both start. The loser appends to the queue.
     */
    public void downloadWork(final Work work) {
        if (ShowActivityCheckManger.INS.checkFloatWindowState()) return;
        boolean busy;
        // Setting currentWorkId inside the lock, before downloadWorkPrepare runs, makes a second
        // caller that arrives right after see busy and queue its work instead of starting it too.
        synchronized (works) {
            busy = isDownLoading();
            if (busy) {
                works.add(work);
            } else {
                currentWorkId = work.getWork_id();
            }
        }
        // Listener notification and the actual start happen outside the lock, so the UI post and
        // any file or network work never block other callers of the queue.
        if (busy) {
            waitIng(work.getWork_id());
        } else {
            downloadWorkPrepare(work);
        }
    }

    public DownloadProgressListener getListener() {
        return listener;
    }

    /**
     * Reports whether the given id is the active work. It returns false when either id is null and
     * does not take the works lock, because it reads only the volatile field.
     */
    public boolean isDownLoading(String workId) {
        if (currentWorkId != null && workId != null) {
            return currentWorkId.equals(workId);
        } else return false;
    }

    /**
     * Reports whether the id is queued but not yet started. workId must be non-null, because
     * equals is called on it. The lock is needed because iterating a synchronized list is not
     * atomic on its own.
     */
    public boolean isWaiting(String workId) {
        // Holding the list's own monitor keeps doNextDownLoad and downloadWork from changing the
        // list while this loop walks it.
        synchronized (works) {
            for (Work work : works) {
                if (workId.equals(work.getWork_id())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setListener(DownloadProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Busy means currentWorkId holds a non-empty string. doNextDownLoad sets it back to null when
     * the queue is empty.
     */
    public boolean isDownLoading() {
        return ValidationUtils.isStringNotEmpty(currentWorkId);
    }

    /**
     * Posts onStart, then builds a fresh Draft or Video record from the work's cloud metadata and
     * hands it to the matching downloadConfigFile overload. The callers have already set
     * currentWorkId, and assigning it again here leaves the same value.
     */
    private void downloadWorkPrepare(final Work work) {
        start(currentWorkId = work.getWork_id());
        // The draft flag picks the target type. Drafts become Draft rows with slide type 8, and
        // other works become Video rows saved by the video path.
        if (work.isDraft()) {
            final Draft draft = new Draft();
            draft.setWorkId(work.getWork_id());
            draft.setName(work.getName());
            draft.setLogoPath(work.getLogo_path());
            draft.setLogoEtag(work.getLogo_etag());
            draft.setCloudConfigPath(work.getConfig_path());
            draft.setCloudConfigEtag(work.getConfig_etag());
            // The cloud config etag is also stored as the draft's local config etag.
            // recoverDraftAndDownloadTemplate later replaces that value with the MD5 of the file
            // it writes.
            draft.setConfigEtag(work.getConfig_etag());
            downloadConfigFile(draft, work);
        } else {
            final Video video = new Video();
            video.setWorkId(work.getWork_id());
            video.setName(work.getName());
            video.setLogoPath(work.getLogo_path());
            video.setLogoEtag(work.getLogo_etag());
            video.setCloudConfigPath(work.getConfig_path());
            video.setCloudConfigEtag(work.getConfig_etag());
            video.setMp4Path(work.getMp4_path());
            video.setMp4Etag(work.getMp4_etag());
            video.setMp4Width(work.getMp4_width());
            video.setMp4Height(work.getMp4_height());
            downloadConfigFile(video, work);
        }
    }

    /**
     * Makes sure the work's config JSON sits at its resolved local path, then continues with
     * recoverVideoConfigAndDownLoad. The download runs on a new thread only when isFileChanged
     * reports that the local copy does not match config_etag.
     */
    private void downloadConfigFile(final Video video, final Work work) {
        final String configPath = FilePathUtil.resolvePath(work.getConfig_path());
        final String configUrl = work.getConfig_url();
        // When the local file already matches, no thread is started and recovery continues on the
        // calling thread. That thread may be the caller of downloadWork, or the worker thread that
        // called complete or fail.
        if (DownloadPresenter.isFileChanged(configPath, work.getConfig_etag())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A failed download ends the work through fail, which also moves the queue on.
                    // Recovery only runs once the file is in place.
                    if (DownloadPresenter.downloadFileToPath(configUrl, configPath, 1)) {
                        recoverVideoConfigAndDownLoad(video, work, work.getCdn());
                    } else {
                        fail(work.getWork_id(), "网络出错了");
                    }
                }
            }).start();
        } else {
            // The config file is already current, so recovery reads it straight away with no
            // download.
            recoverVideoConfigAndDownLoad(video, work, work.getCdn());
        }

    }

    /**
     * Draft counterpart of the overload above. It fetches the config with downloadFileRetry into a
     * File and then continues with recoverDraftConfigAndDownLoad.
     */
    private void downloadConfigFile(final Draft draft, final Work work) {
        final String configPath = FilePathUtil.resolvePath(work.getConfig_path());
        final String configUrl = work.getConfig_url();
        if (DownloadPresenter.isFileChanged(configPath, work.getConfig_etag())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // As in the video overload, recovery is reached only after a successful
                    // download, and any failure reports the work as failed and frees the slot.
                    if (DownloadPresenter.downloadFileRetry(configUrl, new File(configPath), 1)) {
                        recoverDraftConfigAndDownLoad(draft, work, work.getCdn());
                    } else {
                        fail(work.getWork_id(), "网络出错了");
                    }
                }
            }).start();
        } else {
            recoverDraftConfigAndDownLoad(draft, work, work.getCdn());
        }

    }

    /**
     * Reads the local config JSON, parses it into a DetailConfig, copies its metadata onto the
     * Video, then on a worker thread makes sure every listed resource file is present before
     * moving on to template recovery. An empty file, a failed parse or an empty resource list each
     * end the work through fail.
     */
    private void recoverVideoConfigAndDownLoad(final Video video, final Work work, final String baseUrl) {
        String localConfigPath = FilePathUtil.resolvePath(work.getConfig_path());
        final String configJson = FileUtil.INS.readFile2String(new File(localConfigPath));
        // Reading the config counts as the first 10 percent. The resource loop below maps onto 10
        // to 60, and template recovery covers 60 to 100.
        progress(work.getWork_id(), 10);
        if (ValidationUtils.isStringNotEmpty(configJson)) {
            // The generic mapper gives the base fields. The two org.json passes below then
            // overwrite param and resource where they can, because those parts need handling the
            // mapper does not do.
            final CloudVideoConfig.DetailConfig detailConfig = JsonUtil.fromJson(configJson, CloudVideoConfig.DetailConfig.class);
            try {
                // A second parse replaces param with an AlbumConfigParam, but only for configs
                // whose "type" is "album". A missing "type" or "param" throws here, is logged, and
                // leaves whatever param the mapper set. That decides which branch
                // recoverVideoAndDownloadTemplate takes.
                JSONObject jsonObject = new JSONObject(configJson);
                // For album configs, "param" is reparsed on its own so that template_data.is_new
                // can be made numeric before mapping.
                if (jsonObject.has("param") && jsonObject.getString("type").equals("album")) {
                    JSONObject paramJson = jsonObject.getJSONObject("param");
                    JSONObject templateJson = paramJson.getJSONObject("template_data");
                    //is_new 为布尔值或缺失时统一转为整数
                    if (templateJson != null) {
                        // is_new is made an integer: missing becomes 0, true becomes 1 and false
                        // becomes 0. A value that is already numeric is left as it is.
                        Object isNewObj = templateJson.opt("is_new");
                        if (isNewObj == null) {
                            templateJson.put("is_new", 0);
                        } else if (isNewObj instanceof Boolean) {
                            templateJson.put("is_new", ((boolean) isNewObj) ? 1 : 0);
                        }
                    }
                    CloudVideoConfig.AlbumConfigParam param = JsonUtil.fromJson(paramJson, CloudVideoConfig.AlbumConfigParam.class);
                    detailConfig.param = param;
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
            // Resource entries are mapped one by one into FileCloudBean objects. The list replaces
            // the mapper's result only when the "resource" array exists and is non-empty. A
            // missing array throws, is logged, and leaves the mapper's list in place.
            try {
                List<FileCloudBean> res = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(configJson);
                JSONArray resource = jsonObject.getJSONArray("resource");
                if (resource != null && resource.length() != 0) {
                    for (int i = 0; i < resource.length(); i++) {
                        FileCloudBean fileCloudBean = JsonUtil.fromJson(resource.getJSONObject(i), FileCloudBean.class);
                        res.add(fileCloudBean);
                    }
                    detailConfig.resource = res;
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
            // A null DetailConfig means the mapper could not read the JSON, so the work fails
            // below.
            if (detailConfig != null) {
                video.setSlideCode(detailConfig.code);
                video.setOldSlideCode(detailConfig.old_code);
                if (detailConfig.duration != 0) {
                    video.setDuration(detailConfig.duration);
                }
                // When video_id is present it must be a decimal integer string, because parseInt
                // runs outside any try block.
                if (detailConfig.video_id != null) {
                    video.setIdInServer(Integer.parseInt(detailConfig.video_id));
                }
                video.tempId = detailConfig.temp_id;
                video.template_id = detailConfig.template_id;
                video.setDuration(detailConfig.duration);
                video.setStorage(detailConfig.storage);
                video.setUploaded(detailConfig.uploaded);
                // With no resources at all the work is reported as failed, so a video config must
                // list at least one resource file.
                if (ValidationUtils.isCollectionNotEmpty(detailConfig.resource)) {//资源下载
                    // Resource checks and downloads run one at a time on this thread. On the last
                    // index the thread calls recoverVideoAndDownloadTemplate, which then starts
                    // its own thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < detailConfig.resource.size(); i++) {
                                FileCloudBean resourceBean = detailConfig.resource.get(i);
                                String absolutePath = resourceBean.absolute_path;
                                // When the file at absolute_path does not match the etag, the
                                // resolved copy under the relative path is checked and downloaded
                                // only if that too differs. A file already present under the app's
                                // path is reused.
                                if (DownloadPresenter.isFileChanged(absolutePath, resourceBean.etag)) {//本地资源文件发生修改,重新下载到指定相对路径
                                    String relativePath = resourceBean.path;
                                    String path = FilePathUtil.resolvePath(relativePath);
                                    // The second check skips the network when an earlier restore
                                    // has already left a matching file at the resolved path.
                                    if (DownloadPresenter.isFileChanged(path, resourceBean.etag)) {
                                        String resourceUrl = AppConfig.joinUrl(baseUrl, relativePath);
                                        boolean r = DownloadPresenter.downloadFileRetry(resourceUrl, new File(path), 1);
                                        if (!r) {
                                            fail(work.getWork_id(), "下载用户资源文件失败");
                                            return;
                                        }
                                    }
                                    // Progress is spread over 10 to 60 by resource count. With 4
                                    // resources, i = 0 gives 1*50/4 + 10 = 22 and i = 3 gives
                                    // 200/4 + 10 = 60. Integer division rounds down.
                                    progress(work.getWork_id(), (i + 1) * 50 / detailConfig.resource.size() + 10);
                                } else {
                                    String absolutePath1 = resourceBean.absolute_path;
                                    String relativePath1 = resourceBean.path;
                                    String path1 = FilePathUtil.resolvePath(relativePath1);//给相对地址拼个根路径
                                    // The copy happens only when an absolute path was recorded and
                                    // the target is missing or stale. A target that already
                                    // matches is left untouched.
                                    if (ValidationUtils.isStringNotEmpty(absolutePath1) && DownloadPresenter.isFileChanged(path1, resourceBean.etag)) {
                                        FileUtil.mkParentDir(path1);
                                        //拷贝本地文件到下载目录
                                        boolean r = FileUtil.INS.copyFile(absolutePath1, path1);
                                        // A failed copy falls back to fetching the same relative
                                        // path from the CDN base URL. Only when that also fails
                                        // does the work fail.
                                        if (!r) {
                                            boolean download = DownloadPresenter.downloadFileRetry(AppConfig.joinUrl(baseUrl, relativePath1), new File(path1), 1);
                                            if (!download) {
                                                fail(work.getWork_id(), "下载用户资源文件失败");
                                                return;
                                            }
                                        }

                                    }
                                }
                                // Template recovery starts only after the last resource has been
                                // handled. The return statements after each failure keep it from
                                // running once fail has been called.
                                if (i == detailConfig.resource.size() - 1) {//临时视频配置拼接模板视频配置后再次生成配置文件
                                    recoverVideoAndDownloadTemplate(video, work, detailConfig, configJson, baseUrl);
                                }
                            }
                        }
                    }).start();
                } else {
                    // Logged separately so an empty resource list can be told apart from a parse
                    // failure, though both report the same message to the user.
                    LogUtil.log(TAG, "resource = null");
                    fail(work.getWork_id(), "解析云盘文件失败");
                }
            } else {
                //解析失败
                fail(work.getWork_id(), "解析云盘文件失败");
            }
        } else {
            fail(work.getWork_id(), "解析云盘文件失败");
        }

    }

    /**
     * Builds the saved form of the work. Album configs are turned into a DraftBean whose assets
     * are fetched and which is saved as .json and .ser files next to the mp4. Every other config
     * goes to VideoCloudUtil.saveVideoFilm, whose callback is forwarded to complete, progress and
     * fail.
     */
    private void recoverVideoAndDownloadTemplate(Video video, Work work, CloudVideoConfig.DetailConfig config, String configJson, String baseUrl) {
        // The instanceof test relies on the album reparse done in recoverVideoConfigAndDownLoad.
        // If that reparse failed, the config goes down the generic VideoCloudUtil branch.
        if (config.param instanceof CloudVideoConfig.AlbumConfigParam) {
            progress(work.getWork_id(), 60);
            CloudVideoConfig.AlbumConfigParam param = (CloudVideoConfig.AlbumConfigParam) config.param;
            DraftBean draftBean = new DraftBean();
            if (param.header != null) {
                draftBean.studioTitle = param.header.text;
            }
            if (ValidationUtils.isCollectionNotEmpty(param.segments)) {
                draftBean.selectMediaList = new ArrayList<>();
                // Each segment's type must be non-null, because equals is called on it. Only
                // "photo", "video" and "subtitle" produce a MediaInfo, and any other type is
                // skipped without error.
                for (CloudAskRequest.Photo photo : param.segments) {
                    String type = photo.type;
                    if (type.equals("photo")) {
                        MediaInfo info = new MediaInfo();
                        info.type = "type_photo";
                        info.imageTempPath = FilePathUtil.resolvePath(photo.path);
                        info.imagePath = FilePathUtil.resolvePath(photo.path);
                        info.imageTempEtag = photo.etag;
                        info.picRotateCount = photo.rotate;
                        // The cloud rect is origin plus size and is turned into edges. For x = 10,
                        // y = 20, width = 100, height = 50 this gives left 10, top 20, right 110,
                        // bottom 70.
                        if (photo.rect != null) {
                            info.picLeft = photo.rect.x;
                            info.picTop = photo.rect.y;
                            info.picRight = info.picLeft + photo.rect.width;
                            info.picBottom = info.picTop + photo.rect.height;
                        }
                        info.subText = photo.text;
                        draftBean.selectMediaList.add(info);
                    } else if (type.equals("video")) {
                        MediaInfo info = new MediaInfo();
                        info.type = "type_video";
                        info.videoTempPath = FilePathUtil.resolvePath(photo.path);
                        info.videoPath = FilePathUtil.resolvePath(photo.path);
                        info.videoTempEtag = photo.etag;
                        info.videoClipStart = photo.start;
                        info.videoClipEnd = photo.end;
                        info.viewRotateDegree = photo.rotate * 90;
                        info.videoTop = photo.top;
                        info.subText = photo.text;
                        info.duration = photo.length;
                        info.size = (int) photo.size;
                        draftBean.selectMediaList.add(info);
                    } else if (type.equals("subtitle")) {
                        MediaInfo info = new MediaInfo();
                        info.type = "type_text";
                        info.subText = photo.text;
                        draftBean.selectMediaList.add(info);
                    }
                }
            }
            // An mv block switches to single-track mv music. The template code, path and etag come
            // from mv, and each empty one falls back to the matching mv_data field.
            if (param.mv != null) {
                draftBean.isMvMusic = true;
                draftBean.mvMusicBean = new MusicNetBeanResponse.MusicBean();
                draftBean.mvTemplateCloudCode = param.mv.cloud_code;
                draftBean.mvTemplatePath = param.mv.path;
                draftBean.mvTemplateEtag = param.mv.etag;
                if (ValidationUtils.isStringEmpty(draftBean.mvTemplateCloudCode) && param.mv_data != null) {
                    draftBean.mvTemplateCloudCode = param.mv_data.cloud_code;
                }
                if (ValidationUtils.isStringEmpty(draftBean.mvTemplatePath) && param.mv_data != null) {
                    draftBean.mvTemplatePath = param.mv_data.config_path;
                }
                if (ValidationUtils.isStringEmpty(draftBean.mvTemplateEtag) && param.mv_data != null) {
                    draftBean.mvTemplateEtag = param.mv_data.config_etag;
                }
                draftBean.mvMusicBean = new MusicNetBeanResponse.MusicBean();
                // The mv music is taken from the first entry of audios, so an mv config needs at
                // least one audio. It plays from 0 with end set to -1.
                CloudAudioInfo audioInfo = param.audios.get(0);
                draftBean.mvMusicBean.audio_path = audioInfo.path;
                draftBean.mvMusicBean.start = 0;
                draftBean.mvMusicBean.end = -1;
                draftBean.mvMusicBean.duration = (int) audioInfo.duration;
                draftBean.mvMusicBean.offset = audioInfo.offset;
                draftBean.mvMusicBean.id = audioInfo.id;
                draftBean.mvMusicBean.code = audioInfo.code;
                draftBean.mvMusicBean.name = audioInfo.name;
                draftBean.mvMusicBean.audio_url = audioInfo.url;
                draftBean.mvMusicBean.fontInfo = audioInfo.font;
                draftBean.mvMusicBean.colorInfo = audioInfo.color;
                if ("krc".equals(audioInfo.lyrics_type)) {
                    draftBean.mvMusicBean.krc_path = audioInfo.lyrics_path;
                } else if ("lrc".equals(audioInfo.lyrics_type)) {
                    draftBean.mvMusicBean.lrc_path = audioInfo.lyrics_path;
                }
            } else {
                // Without mv, each audio entry becomes a MusicBean in the same order. An empty or
                // missing audios list leaves musicBeanList unset.
                draftBean.isMvMusic = false;
                if (ValidationUtils.isCollectionNotEmpty(param.audios)) {
                    draftBean.musicBeanList = new ArrayList<>();
                    for (CloudAudioInfo cloudAudioInfo : param.audios) {
                        MusicBean musicBean = new MusicBean();
                        musicBean.etag = cloudAudioInfo.etag;
                        // "cloud" audio keeps its relative subPath and gets type 2. Any other
                        // audio type is treated as local with type 1 and has no subPath. Both
                        // resolve musicPath to an absolute path.
                        if ("cloud".equals(cloudAudioInfo.type)) {
                            musicBean.subPath = cloudAudioInfo.path;
                            musicBean.musicPath = FilePathUtil.resolvePath(musicBean.subPath);
                            musicBean.type = 2;
                        } else {
                            musicBean.subPath = null;
                            musicBean.musicPath = FilePathUtil.resolvePath(cloudAudioInfo.path);
                            musicBean.type = 1;
                        }
                        musicBean.startTime = cloudAudioInfo.start;
                        musicBean.endTime = cloudAudioInfo.end;
                        // lyrics_type picks which single lyrics path to fill. When it is neither
                        // "krc" nor "lrc", the separate lrc_path and krc_path fields are copied as
                        // they are.
                        if ("krc".equals(cloudAudioInfo.lyrics_type)) {
                            musicBean.krc_path = cloudAudioInfo.lyrics_path;
                        } else if ("lrc".equals(cloudAudioInfo.lyrics_type)) {
                            musicBean.lrc_path = cloudAudioInfo.lyrics_path;
                        } else {
                            musicBean.lrc_path = cloudAudioInfo.lrc_path;
                            musicBean.krc_path = cloudAudioInfo.krc_path;
                        }
                        draftBean.musicBeanList.add(musicBean);
                    }
                }
            }
            // Voice recordings are mapped with their resolved path and time range.
            if (ValidationUtils.isCollectionNotEmpty(param.records)) {
                draftBean.recordBeanList = new ArrayList<>();
                for (CloudAudioInfo audioInfo : param.records) {
                    RecordBean recordBean = new RecordBean();
                    recordBean.path = FilePathUtil.resolvePath(audioInfo.path);
                    // The record etag is computed from the MD5 of the local file, not taken from
                    // the config, so it reflects whatever file the resource loop left at that
                    // path.
                    recordBean.etag = FileMd5Util.getFileMd5(recordBean.path);
                    recordBean.startTime = audioInfo.start;
                    recordBean.endTime = audioInfo.end;
                    draftBean.recordBeanList.add(recordBean);
                }
            }
            //原声开关
            draftBean.videoOpen = param.original_sound;
            //文字特效
            draftBean.videoTextStyleId = param.video_text_style;
            //模板
            draftBean.template_data = param.template_data;
            //字幕特效
            draftBean.style_data = param.style_data;
            //字幕特效下的字体
            draftBean.font_data = param.font_data;
            //字幕特效下的颜色
            draftBean.color_data = param.color_data;
            //mv模板
            draftBean.mv_data = param.mv_data;
            //人声音量
            draftBean.recordVolume = param.record_volume;
            //视频音量
            draftBean.videoVolume = param.video_volume;
            // Asset downloads run one after another on their own thread, because each one can
            // block on the network.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean aBoolean = true;
                    // Each step runs only while every earlier step succeeded, so the first failure
                    // skips the rest. Absent data counts as success. Progress still moves to 70,
                    // 80 and 90 either way.
                    if (draftBean.template_data != null) {
                        aBoolean = downloadTemplateData(draftBean.template_data, baseUrl);
                    }
                    progress(work.getWork_id(), 70);
                    if (aBoolean && draftBean.style_data != null) {
                        aBoolean = downloadStyleData(draftBean.style_data, baseUrl);
                    }
                    progress(work.getWork_id(), 80);
                    if (aBoolean && draftBean.font_data != null) {
                        aBoolean = downloadFontData(draftBean.font_data, baseUrl);
                    }
                    progress(work.getWork_id(), 90);
                    // The mv template is fetched through ResourceVerifier rather than the local
                    // gzip helpers, so its download rules live there.
                    if (aBoolean && draftBean.mv_data != null) {
                        aBoolean = ResourceVerifier.downloadTemplateItem(draftBean.mv_data, baseUrl);
                    }
                    // Saving happens only if every asset step succeeded. Otherwise the work fails
                    // with a generic resource message.
                    if (aBoolean) {
                        progress(work.getWork_id(), 100);
                        String configPath = video.getConfigPath();//设置临时视频的SER地址和json地址
                        //如果config地址为空或不是json，生成新地址
                        if (ValidationUtils.isStringEmpty(configPath) || !configPath.endsWith(".json")) {
                            configPath = video.getMp4Path().replace(".mp4", ".json");
                        }
                        // The serialized copy sits next to the mp4 in the same way, for example
                        // "works/a.mp4" becomes "works/a.ser".
                        String serPath = video.getMp4Path().replace(".mp4", ".ser");
                        boolean success = SlideCacheHandler.saveDraft(draftBean, FilePathUtil.resolvePath(configPath));
                        boolean serSuccess = SlideCacheHandler.saveObject(draftBean, FilePathUtil.resolvePath(serPath));
                        // Either saved form is enough to count as success. The stored config etag
                        // is the MD5 of the .json file as it is now on disk.
                        if (success || serSuccess) {
                            video.setConfigPath(configPath);
                            video.setConfigEtag(FileMd5Util.getFileMd5(FilePathUtil.resolvePath(configPath)));
                            // The record is marked as a new-album slide of type 5 and stamped with
                            // the current time before being created or updated through VideoDao.
                            video.setRace("new_album");
                            video.setSlideType(5);
                            video.setCreatedAt(new Date());
                            VideoDao.getInstance().createOrUpdateVideo(video);
                            complete(work.getWork_id());
                        } else {
                            fail(work.getWork_id(), "保存失败");
                        }
                    } else {
                        fail(work.getWork_id(), "下载用户所选资源文件失败");
                    }
                }
            }).start();

        } else {
            // Non-album configs hand off at 60 percent. The callback scales its 0 to 100 progress
            // into 60 to 100, so 50 becomes 80 and 100 becomes 100.
            progress(work.getWork_id(), 60);
            VideoCloudUtil.saveVideoFilm(video, configJson, baseUrl, new ResourceVerifier.DownloadCallback() {
                @Override
                public void onComplete() {
                    complete(work.getWork_id());
                }

                @Override
                public void onProgress(int progress) {
                    progress(work.getWork_id(), (int) (progress * 0.4 + 60));
                }

                @Override
                public void onFail(String msg) {
                    fail(work.getWork_id(), msg);
                }
            });
        }
    }

    /**
     * Draft counterpart of recoverVideoConfigAndDownLoad. It reads and parses the local config,
     * copies code, old code and storage onto the Draft, makes sure each resource file is present,
     * then calls recoverDraftAndDownloadTemplate. There is no separate resource reparse here, so
     * the resource list is whatever the mapper produced.
     */
    private void recoverDraftConfigAndDownLoad(final Draft draft, final Work work, final String baseUrl) {
        String localConfigPath = FilePathUtil.resolvePath(work.getConfig_path());
        final String configJson = FileUtil.INS.readFile2String(new File(localConfigPath));
        progress(work.getWork_id(), 10);
        if (ValidationUtils.isStringNotEmpty(configJson)) {
            // The generic mapper supplies everything but the album param. Its resource list is
            // used directly, so a config whose resource entries the mapper cannot read ends in
            // fail.
            final CloudVideoConfig.DetailConfig detailConfig = JsonUtil.fromJson(configJson, CloudVideoConfig.DetailConfig.class);
            // Same album-only reparse as the video path: a missing "type" or "param" is logged and
            // leaves param as mapped, which sends the draft down the VideoCloudUtil branch later.
            try {
                JSONObject jsonObject = new JSONObject(configJson);
                if (jsonObject.has("param") && jsonObject.getString("type").equals("album")) {
                    JSONObject paramJson = jsonObject.getJSONObject("param");
                    JSONObject templateDataJson = paramJson.getJSONObject("template_data");
                    //is_new 为布尔值或缺失时统一转为整数
                    if (templateDataJson != null) {
                        Object isNewObj = templateDataJson.opt("is_new");
                        if (isNewObj == null) {
                            templateDataJson.put("is_new", 0);
                        } else if (isNewObj instanceof Boolean) {
                            templateDataJson.put("is_new", ((boolean) isNewObj) ? 1 : 0);
                        }
                    }
                    CloudVideoConfig.AlbumConfigParam param = JsonUtil.fromJson(paramJson, CloudVideoConfig.AlbumConfigParam.class);
                    detailConfig.param = param;
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
            if (detailConfig != null) {
                draft.setSlideCode(detailConfig.code);
                draft.setOldSlideCode(detailConfig.old_code);
                draft.setStorage(detailConfig.storage);
                // A draft config with no resources fails rather than continuing, which matches the
                // video path.
                if (ValidationUtils.isCollectionNotEmpty(detailConfig.resource)) {//资源下载
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The per-resource logic is the same as on the video path: reuse a
                            // matching local file, copy an unchanged original, or download from
                            // the base URL. The first failure ends the loop and the work.
                            for (int i = 0; i < detailConfig.resource.size(); i++) {
                                FileCloudBean resourceBean = detailConfig.resource.get(i);
                                String absolutePath = resourceBean.absolute_path;
                                if (DownloadPresenter.isFileChanged(absolutePath, resourceBean.etag)) {//本地资源文件发生修改,重新下载到指定相对路径
                                    String relativePath = resourceBean.path;
                                    String path = FilePathUtil.resolvePath(relativePath);
                                    if (DownloadPresenter.isFileChanged(path, resourceBean.etag)) {
                                        String resourceUrl = AppConfig.joinUrl(baseUrl, relativePath);
                                        boolean r = DownloadPresenter.downloadFileRetry(resourceUrl, new File(path), 1);
                                        if (!r) {
                                            fail(work.getWork_id(), "下载用户资源文件失败");
                                            return;
                                        }
                                    }
                                } else {
                                    String absolutePath1 = resourceBean.absolute_path;
                                    String relativePath1 = resourceBean.path;
                                    String path1 = FilePathUtil.resolvePath(relativePath1);//给相对地址拼个根路径
                                    if (ValidationUtils.isStringNotEmpty(absolutePath1) && DownloadPresenter.isFileChanged(path1, resourceBean.etag)) {
                                        FileUtil.mkParentDir(path1);
                                        //拷贝本地文件到下载目录
                                        boolean r = FileUtil.INS.copyFile(absolutePath1, path1);
                                        if (!r) {
                                            boolean download = DownloadPresenter.downloadFileRetry(AppConfig.joinUrl(baseUrl, relativePath1), new File(path1), 1);
                                            if (!download) {
                                                fail(work.getWork_id(), "下载用户资源文件失败");
                                                return;
                                            }
                                        }

                                    }
                                }
                                // Unlike the video loop, progress is posted for every resource
                                // whichever branch it took. With 2 resources it goes 35, then 60.
                                progress(work.getWork_id(), (i + 1) * 50 / detailConfig.resource.size() + 10);
                                // Template recovery is chained from the last iteration, so it runs
                                // on this resource thread after every file is in place.
                                if (i == detailConfig.resource.size() - 1) {
                                    recoverDraftAndDownloadTemplate(draft, work, detailConfig, configJson, baseUrl);
                                }
                            }
                        }
                    }).start();
                } else {
                    fail(work.getWork_id(), "解析云盘文件失败");
                }
            } else {
                //解析失败
                fail(work.getWork_id(), "解析云盘文件失败");
            }
        } else {
            fail(work.getWork_id(), "解析云盘文件失败");
        }

    }

    /**
     * Makes sure a font config and the resources it lists are on disk, and returns true when
     * nothing was needed or everything verified. The config is fetched as a .gz file, unpacked
     * next to it, and its "resource" array is checked entry by entry through ResourceVerifier. On
     * failure the unpacked config is deleted so that the next attempt downloads it again.
     */
    private boolean downloadFontData(SubTitleTypeFaceBody.SubTitleTypeFace font_data, String baseUrl) {
        String relativePath = font_data.config_path;
        String etag = font_data.config_etag;
        boolean result = true;
        String configUrl = AppConfig.joinUrl(baseUrl, relativePath);
        // The local config path is the resolved relative path with ".gz" removed, for example
        // "font/a.json.gz" becomes "<root>/font/a.json". The download goes to that path plus
        // ".gz".
        String configPath = FilePathUtil.resolvePath(relativePath).replace(".gz", "");
        FileUtil.mkParentDir(configPath);
        // A local config that already matches the etag is trusted as it is. result stays true and
        // no download or resource check happens.
        if (DownloadPresenter.isFileChanged(configPath, etag)) {
            String configPathGz = configPath + ".gz";
            boolean download = DownloadPresenter.downloadFileToPath(configUrl, configPathGz, 1);
            // Once a download is attempted, only a completed resource check can turn result back
            // to true.
            result = false;
            if (download) {
                File targetFile = new File(configPath);
                // The unpacked JSON is read from configPath, the gz path without its suffix.
                boolean unzipped = GzipUtils.gunzipPath(configPathGz);
                String styleJson = FileUtil.INS.readFile2String(targetFile);
                if (ValidationUtils.isStringNotEmpty(styleJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(styleJson);
                        boolean verified = true;
                        // With no "resource" key, result follows the gunzip outcome alone.
                        if (jsonObject.has("resource")) {
                            JSONArray res_array = jsonObject.optJSONArray("resource");
                            for (int i = 0; i < res_array.length(); i++) {
                                JSONObject res_Obj = res_array.optJSONObject(i);
                                if (!ResourceVerifier.downloadResource(res_Obj, baseUrl)) {
                                    verified = false;
                                    break;
                                }
                                // When the loop reaches the last entry, every resource has passed,
                                // and unzipped is set to true so that result becomes true
                                // regardless of what gunzipPath returned.
                                if (i == res_array.length() - 1) {
                                    unzipped = true;
                                }
                            }
                        }
                        // verified stays true when the array is absent or every entry passed. A
                        // single failed entry leaves result false.
                        if (verified) {
                            result = unzipped;
                        }
                    } catch (JSONException e) {
                        LogUtil.e(e);
                    }
                }
            }
        }
        // Deleting the unpacked config on any failure makes isFileChanged report it as changed
        // next time, which forces a fresh download.
        if (!result) {//下载或解析失败删除临时文件
            new File(configPath).delete();
        }
        return result;
    }

    /**
     * Same download, unpack and verify sequence as downloadFontData, applied to the subtitle style
     * config and its listed resources.
     */
    private boolean downloadStyleData(SubTitleEffectBody.SubTitleEffectItem style_data, String baseUrl) {
        String relativePath = style_data.config_path;
        String etag = style_data.config_etag;
        boolean result = true;
        String configUrl = AppConfig.joinUrl(baseUrl, relativePath);
        String configPath = FilePathUtil.resolvePath(relativePath).replace(".gz", "");
        FileUtil.mkParentDir(configPath);
        if (DownloadPresenter.isFileChanged(configPath, etag)) {
            String configPathGz = configPath + ".gz";
            boolean download = DownloadPresenter.downloadFileToPath(configUrl, configPathGz, 1);
            result = false;
            if (download) {
                File targetFile = new File(configPath);
                boolean unzipped = GzipUtils.gunzipPath(configPathGz);
                String styleJson = FileUtil.INS.readFile2String(targetFile);
                if (ValidationUtils.isStringNotEmpty(styleJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(styleJson);
                        boolean verified = true;
                        if (jsonObject.has("resource")) {
                            JSONArray res_array = jsonObject.optJSONArray("resource");
                            for (int i = 0; i < res_array.length(); i++) {
                                JSONObject res_Obj = res_array.optJSONObject(i);
                                if (!ResourceVerifier.downloadResource(res_Obj, baseUrl)) {
                                    verified = false;
                                    break;
                                }
                                if (i == res_array.length() - 1) {
                                    unzipped = true;
                                }
                            }
                        }
                        if (verified) {
                            result = unzipped;
                        }
                    } catch (JSONException e) {
                        LogUtil.e(e);
                    }
                }
            }
        }
        if (!result) {//下载或解析失败删除临时文件
            new File(configPath).delete();
        }
        return result;
    }

    /**
     * Same sequence for the template config. The one difference is that a template config that is
     * not valid JSON still counts as success when the gunzip succeeded.
     */
    private boolean downloadTemplateData(TemplateListBody.TemplateItem template_data, String baseUrl) {
        String relativePath = template_data.config_path;
        String etag = template_data.config_etag;
        boolean result = true;
        String configUrl = AppConfig.joinUrl(baseUrl, relativePath);
        //模板文件路径
        String configPath = FilePathUtil.resolvePath(relativePath).replace(".gz", "");
        FileUtil.mkParentDir(configPath);
        if (DownloadPresenter.isFileChanged(configPath, etag)) {
            String configPathGz = configPath + ".gz";
            boolean download = DownloadPresenter.downloadFileToPath(configUrl, configPathGz, 1);
            result = false;
            if (download) {
                File targetFile = new File(configPath);
                boolean unzipped = GzipUtils.gunzipPath(configPathGz);
                String templateJson = FileUtil.INS.readFile2String(targetFile);
                if (ValidationUtils.isStringNotEmpty(templateJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(templateJson);
                        boolean verified = true;
                        if (jsonObject.has("resource")) {
                            JSONArray res_array = jsonObject.optJSONArray("resource");
                            for (int i = 0; i < res_array.length(); i++) {
                                JSONObject res_Obj = res_array.optJSONObject(i);
                                if (!ResourceVerifier.downloadResource(res_Obj, baseUrl)) {
                                    verified = false;
                                    break;
                                }
                                if (i == res_array.length() - 1) {
                                    unzipped = true;
                                }
                            }
                        }
                        if (verified) {
                            result = unzipped;
                        }
                    } catch (JSONException e) {
                        // A JSON error falls back to the gunzip result, so valid unpacked data
                        // that is not an object is kept rather than deleted.
                        result = unzipped;
                        LogUtil.e(e);
                    }
                }
            }
        }
        // A failed template download or verification deletes the unpacked config so that the next
        // restore fetches it again.
        if (!result) {//下载或解析失败删除临时文件
            new File(configPath).delete();
        }
        return result;
    }

    /**
     * Draft counterpart of recoverVideoAndDownloadTemplate. It builds the same DraftBean from an
     * album param, fetches the same assets in the same order, then saves to the draft's own config
     * and .ser paths and stores a Draft row. Non-album configs go to VideoCloudUtil.saveDraftFilm.
     */
    private void recoverDraftAndDownloadTemplate(Draft draft, Work work, CloudVideoConfig.DetailConfig config, String configJson, String baseUrl) {
        if (config.param instanceof CloudVideoConfig.AlbumConfigParam) {
            progress(work.getWork_id(), 60);
            CloudVideoConfig.AlbumConfigParam param = (CloudVideoConfig.AlbumConfigParam) config.param;
            DraftBean draftBean = new DraftBean();
            if (param.header != null) {
                draftBean.studioTitle = param.header.text;
            }
            if (ValidationUtils.isCollectionNotEmpty(param.segments)) {
                draftBean.selectMediaList = new ArrayList<>();
                for (CloudAskRequest.Photo photo : param.segments) {
                    String type = photo.type;
                    if (type.equals("photo")) {
                        MediaInfo info = new MediaInfo();
                        info.type = "type_photo";
                        info.imageTempPath = FilePathUtil.resolvePath(photo.path);
                        info.imagePath = FilePathUtil.resolvePath(photo.path);
                        info.imageTempEtag = photo.etag;
                        info.picRotateCount = photo.rotate;
                        if (photo.rect != null) {
                            info.picLeft = photo.rect.x;
                            info.picTop = photo.rect.y;
                            info.picRight = info.picLeft + photo.rect.width;
                            info.picBottom = info.picTop + photo.rect.height;
                        }
                        info.subText = photo.text;
                        draftBean.selectMediaList.add(info);
                    } else if (type.equals("video")) {
                        MediaInfo info = new MediaInfo();
                        info.type = "type_video";
                        info.videoTempPath = FilePathUtil.resolvePath(photo.path);
                        info.videoPath = FilePathUtil.resolvePath(photo.path);
                        info.videoTempEtag = photo.etag;
                        info.videoClipStart = photo.start;
                        info.videoClipEnd = photo.end;
                        info.viewRotateDegree = photo.rotate * 90;
                        info.videoTop = photo.top;
                        info.subText = photo.text;
                        info.duration = photo.length;
                        info.size = (int) photo.size;
                        draftBean.selectMediaList.add(info);
                    } else if (type.equals("subtitle")) {
                        MediaInfo info = new MediaInfo();
                        info.type = "type_text";
                        info.subText = photo.text;
                        draftBean.selectMediaList.add(info);
                    }
                }
            }
            // The mv mapping matches the video path, except that the segmented lyrics paths and
            // URLs of the first audio are also copied onto the mv music.
            if (param.mv != null) {
                draftBean.isMvMusic = true;
                draftBean.mvMusicBean = new MusicNetBeanResponse.MusicBean();
                draftBean.mvTemplateCloudCode = param.mv.cloud_code;
                draftBean.mvTemplatePath = param.mv.path;
                draftBean.mvTemplateEtag = param.mv.etag;
                if (ValidationUtils.isStringEmpty(draftBean.mvTemplateCloudCode) && param.mv_data != null) {
                    draftBean.mvTemplateCloudCode = param.mv_data.cloud_code;
                }
                if (ValidationUtils.isStringEmpty(draftBean.mvTemplatePath) && param.mv_data != null) {
                    draftBean.mvTemplatePath = param.mv_data.config_path;
                }
                if (ValidationUtils.isStringEmpty(draftBean.mvTemplateEtag) && param.mv_data != null) {
                    draftBean.mvTemplateEtag = param.mv_data.config_etag;
                }
                draftBean.mvMusicBean = new MusicNetBeanResponse.MusicBean();
                CloudAudioInfo audioInfo = param.audios.get(0);
                draftBean.mvMusicBean.audio_path = audioInfo.path;
                draftBean.mvMusicBean.start = 0;
                draftBean.mvMusicBean.end = -1;
                draftBean.mvMusicBean.duration = (int) audioInfo.duration;
                draftBean.mvMusicBean.offset = audioInfo.offset;
                draftBean.mvMusicBean.id = audioInfo.id;
                draftBean.mvMusicBean.code = audioInfo.code;
                draftBean.mvMusicBean.name = audioInfo.name;
                draftBean.mvMusicBean.audio_url = audioInfo.url;
                draftBean.mvMusicBean.fontInfo = audioInfo.font;
                draftBean.mvMusicBean.colorInfo = audioInfo.color;
                // These jieba lyric fields are filled only on the draft path, and the video path
                // leaves them unset.
                draftBean.mvMusicBean.lrc_jieba_path = audioInfo.lrc_jieba_path;
                draftBean.mvMusicBean.lrc_jieba_url = audioInfo.lrc_jieba_url;
                draftBean.mvMusicBean.krc_jieba_path = audioInfo.krc_jieba_path;
                draftBean.mvMusicBean.krc_jieba_url = audioInfo.krc_jieba_url;
                if ("krc".equals(audioInfo.lyrics_type)) {
                    draftBean.mvMusicBean.krc_path = audioInfo.lyrics_path;
                } else if ("lrc".equals(audioInfo.lyrics_type)) {
                    draftBean.mvMusicBean.lrc_path = audioInfo.lyrics_path;
                }
            } else {
                draftBean.isMvMusic = false;
                if (ValidationUtils.isCollectionNotEmpty(param.audios)) {
                    draftBean.musicBeanList = new ArrayList<>();
                    for (CloudAudioInfo cloudAudioInfo : param.audios) {
                        MusicBean musicBean = new MusicBean();
                        musicBean.etag = cloudAudioInfo.etag;
                        if ("cloud".equals(cloudAudioInfo.type)) {
                            musicBean.subPath = cloudAudioInfo.path;
                            musicBean.musicPath = FilePathUtil.resolvePath(musicBean.subPath);
                            musicBean.type = 2;
                        } else {
                            musicBean.subPath = null;
                            musicBean.musicPath = FilePathUtil.resolvePath(cloudAudioInfo.path);
                            musicBean.type = 1;
                        }
                        musicBean.startTime = cloudAudioInfo.start;
                        musicBean.endTime = cloudAudioInfo.end;
                        if ("krc".equals(cloudAudioInfo.lyrics_type)) {
                            musicBean.krc_path = cloudAudioInfo.lyrics_path;
                        } else if ("lrc".equals(cloudAudioInfo.lyrics_type)) {
                            musicBean.lrc_path = cloudAudioInfo.lyrics_path;
                        } else {
                            musicBean.lrc_path = cloudAudioInfo.lrc_path;
                            musicBean.krc_path = cloudAudioInfo.krc_path;
                        }
                        draftBean.musicBeanList.add(musicBean);
                    }
                }
            }
            if (ValidationUtils.isCollectionNotEmpty(param.records)) {
                draftBean.recordBeanList = new ArrayList<>();
                for (CloudAudioInfo audioInfo : param.records) {
                    RecordBean recordBean = new RecordBean();
                    recordBean.path = FilePathUtil.resolvePath(audioInfo.path);
                    recordBean.etag = FileMd5Util.getFileMd5(recordBean.path);
                    recordBean.startTime = audioInfo.start;
                    recordBean.endTime = audioInfo.end;
                    draftBean.recordBeanList.add(recordBean);
                }
            }
            //原声开关
            draftBean.videoOpen = param.original_sound;
            //文字特效
            draftBean.videoTextStyleId = param.video_text_style;
            //模板
            draftBean.template_data = param.template_data;
            //字幕特效
            draftBean.style_data = param.style_data;
            //字幕特效下的字体
            draftBean.font_data = param.font_data;
            //字幕特效下的颜色
            draftBean.color_data = param.color_data;
            //mv模板
            draftBean.mv_data = param.mv_data;
            //人声音量
            draftBean.recordVolume = param.record_volume;
            //视频音量
            draftBean.videoVolume = param.video_volume;
            // The same chained asset sequence as the video path, reporting 70, 80 and 90 and
            // stopping at the first failed step.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean aBoolean = true;
                    if (draftBean.template_data != null) {
                        aBoolean = downloadTemplateData(draftBean.template_data, baseUrl);
                    }
                    progress(work.getWork_id(), 70);
                    if (aBoolean && draftBean.style_data != null) {
                        aBoolean = downloadStyleData(draftBean.style_data, baseUrl);
                    }
                    progress(work.getWork_id(), 80);
                    if (aBoolean && draftBean.font_data != null) {
                        aBoolean = downloadFontData(draftBean.font_data, baseUrl);
                    }
                    progress(work.getWork_id(), 90);
                    if (aBoolean && draftBean.mv_data != null) {
                        aBoolean = ResourceVerifier.downloadTemplateItem(draftBean.mv_data, baseUrl);
                    }
                    if (aBoolean) {
                        progress(work.getWork_id(), 100);
                        // The output paths come from the Draft record itself rather than being
                        // derived from an mp4 path. Success needs only one of the two saves.
                        boolean success = SlideCacheHandler.saveDraft(draftBean, FilePathUtil.resolvePath(draft.getConfigPath()));
                        boolean serSuccess = SlideCacheHandler.saveObject(draftBean, FilePathUtil.resolvePath(draft.getSerPath()));
                        // The stored config etag is recomputed from the saved .json file, which
                        // replaces the cloud etag copied in downloadWorkPrepare.
                        if (success || serSuccess) {
                            draft.setConfigEtag(FileMd5Util.getFileMd5(FilePathUtil.resolvePath(draft.getConfigPath())));
                            draft.setUploadedCloudStorage(false);
                            // Restored drafts are marked as not uploaded to cloud storage and use
                            // slide type 8, and the save time is set to now.
                            draft.setSlideType(8);
                            draft.setSavedAt(new Date());
                            DraftDao.getInstance().createOrUpdate(draft);
                            complete(work.getWork_id());
                        } else {
                            fail(work.getWork_id(), "保存失败");
                        }
                    } else {
                        fail(work.getWork_id(), "下载用户所选资源文件失败");
                    }
                }
            }).start();

        } else {
            // Non-album drafts are delegated with the same 60 to 100 progress scaling as the video
            // path.
            progress(work.getWork_id(), 60);
            VideoCloudUtil.saveDraftFilm(draft, configJson, baseUrl, new ResourceVerifier.DownloadCallback() {
                @Override
                public void onComplete() {
                    complete(work.getWork_id());
                }

                @Override
                public void onProgress(int progress) {
                    // Callback progress p maps to p * 0.4 + 60, cut to an int: 25 gives 70 and 100
                    // gives 100.
                    progress(work.getWork_id(), (int) (progress * 0.4 + 60));
                }

                @Override
                public void onFail(String msg) {
                    fail(work.getWork_id(), msg);
                }
            });
        }
    }


    /**
     * Posts a percentage to the UI thread for the given work id. When no listener is set, the
     * update is dropped.
     */
    private void progress(final String wordId, final int progress) {
        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(wordId, progress);
                }
            }
        });
    }


    /**
     * Posts onStart to the UI thread. When no listener is set, nothing is shown.
     */
    private void start(final String workId) {
        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(workId);
                }
            }
        });
    }

    /**
     * Posts onWaiting for a queued work. When no listener is set, nothing is shown.
     */
    private void waitIng(final String workId) {
        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onWaiting(workId);
                }
            }
        });
    }

    /**
     * Reports success and then moves the queue on. When no listener is set at delivery time, a
     * short toast is shown instead.
     */
    private void complete(final String workId) {
        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(workId);
                } else {
                    ToastUtils2.showShortToast(MyApplication.getAppContext(), "下载完成");
                }
            }
        });
        // The next work is started straight away on the calling thread, without waiting for the
        // posted callback. Its onStart is posted after this onComplete.
        doNextDownLoad();
    }

    /**
     * Reports failure with the given message, falling back to a toast when no listener is set,
     * then moves the queue on exactly as complete does.
     */
    private void fail(final String workId, final String msg) {
        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(workId, msg);
                } else {
                    ToastUtils2.showShortToast(MyApplication.getAppContext(), msg + "  下载失败");
                }
            }
        });
        // Failure frees the slot too, so one failed work never blocks the works queued behind it.
        doNextDownLoad();
    }

    /**
     * Clears the active slot and, if anything is queued, takes the oldest work and starts it.
     */
    private void doNextDownLoad() {
        Work next = null;
        synchronized (works) {
            // The slot is cleared and refilled inside one lock, so downloadWork never sees a gap
            // in which a queued work and a new caller could both start.
            currentWorkId = null;
            if (ValidationUtils.isCollectionNotEmpty(works)) {
                // The next work's id is claimed under the lock before downloadWorkPrepare runs, so
                // it counts as busy at once.
                next = works.remove(0);
                currentWorkId = next.getWork_id();
            }
        }
        // downloadWorkPrepare is called outside the lock because it posts to the UI thread and may
        // read and parse files on this thread.
        if (next != null) {
            downloadWorkPrepare(next);
        }
    }
}
