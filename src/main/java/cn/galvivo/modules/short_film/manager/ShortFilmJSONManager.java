/*
 * Keeps one short-film project in memory and mirrors each edit to the render engine through
 * FilmRenderManager. The project holds an ordered scenario list, background audios, voice
 * recordings, MV settings and project metadata. initShortFilmJSON starts a project holding only a
 * tail scenario and a default audio; later scenarios are inserted before the tail, so the tail
 * stays last both here and in the engine. Saving and loading drafts run as AsyncTasks on one
 * single-thread executor, so they run one at a time. loadLocalDraft and checkDraft repair a loaded
 * draft, and getCloudVideoParams turns the local beans into the cloud upload model. destroy clears
 * all state and shuts the executor down, and initShortFilmJSON must run again before the next
 * edit.
 */
package cn.galvivo.modules.short_film.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.config.AppConfig;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.MusicNetBeanResponse.MusicBean;
import cn.galvivo.bean.eventbus.DeleteDraftEvent;
import cn.galvivo.modules.album_new.model.bean.RecordBean;
import cn.galvivo.modules.short_film.bean.CloudVideoParam;
import cn.galvivo.modules.short_film.bean.ConfigJSONBean;
import cn.galvivo.modules.short_film.bean.DraftResponse;
import cn.galvivo.modules.short_film.bean.ShortFilmCache;
import cn.galvivo.modules.short_film.bean.ShortFilmJSONBean;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean.ShortFilmTemplateItemBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudAudioInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudBgVideo;
import cn.galvivo.modules.short_film.bean.cloud.CloudBiliTextInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudConfInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudCustomDataInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudCustomScenariosInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudHeadDataInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudHeadScenariosInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudMVInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudPhotoDataInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudPhotoInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudPhotoScenariosInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudRect;
import cn.galvivo.modules.short_film.bean.cloud.CloudScenariosInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudTailInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudTailScenariosInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudTailUser;
import cn.galvivo.modules.short_film.bean.cloud.CloudTextInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudTextScenariosInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudTransitionInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudUserScenariosInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudVideoInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudVideoScenariosInfo;
import cn.galvivo.modules.short_film.bean.local.LocalAudioJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalPhotoBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalTextBean;
import cn.galvivo.modules.short_film.util.CloudLogUtil;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.renderer.VideoReader;
import cn.galvivo.renderer.library.json.JsonValue;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.PinyinUtils;
import cn.galvivo.util.ValidationUtils;

import com.google.gson.Gson;

import constants.AppConstants;

import org.greenrobot.eventbus.EventBus;

import pelsario.FilmRenderManager;
import pelsario.ShortFilmJsonLoader;
import pelsario.TemplateConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import json.JsonUtil;

import app.draft.MediaProbe;

import app.media3.ResourcePaths;
import app.media3.PhotoUtil;

import app.richtext.AudioConverter;
import cn.galvivo.modules.main.utils.ResourceVerifier;
import app.richtext.FileSizeUtils;
import app.richtext.ShortFilmCacheStore;
import app.richtext.ShortFilmHelper;
import app.richtext.ShortFilmJsonUtils;

import com.google.gson.reflect.TypeToken;

/**
 * Single-constant enum used as a process-wide singleton. Its fields are read and written both by
 * UI-thread callers and by tasks on mSingleExecutor, and only initShortFilmJSON is synchronized.
 */
public enum ShortFilmJSONManager {
    INS;

    /**
     * The live project document. It is null before the first init and after destroy; most
     * accessors below return early or return a default while it is null.
     */
    private ShortFilmJSONBean mShortFilmJSON;
    /**
     * Cached reference to the scenario of type "header" inside mShortFilmJSON.scenarios.
     * getHeadScenario rescans the list and replaces it when the cached object is no longer the one
     * in the list.
     */
    private LocalScenariosJSONBean mHeadScenario;
    /**
     * Cached reference to the scenario of type "tail". It is resynced by getTailScenario and
     * reassigned by loadLocalDraft when that method moves or creates the tail.
     */
    private LocalScenariosJSONBean mTailScenario;
    /**
     * Lazily built fallback background audio. getMusicBeanList and isDefaultAudio compare audio
     * paths against its path to tell the placeholder apart from music the user picked.
     */
    private LocalAudioJSONBean mDefaultAudio;
    public ShortFilmTemplateItemBean mSpecialEffect;
    /**
     * Each AsyncTask in this enum runs here, so draft saves and loads run in submission order.
     * destroy sets it to null; the save methods then report failure or skip, and initShortFilmJSON
     * creates a new one.
     */
    public ExecutorService mSingleExecutor; //单线程池
    /**
     * Set by callers in the unit they choose; it is truncated to int when copied into the draft
     * record and into the saved cache.
     */
    private float mVideoDuration; //视频时长
    /**
     * Database record of the current draft. getSlideCode creates one on demand, while the save
     * methods return false when it is null.
     */
    private Draft mDraft = null;
    private String topicId;
    private String projectId;
    private String projectName;
    private String place;
    /**
     * isInit makes initShortFilmJSON run its body once until destroy or setInit(false) clears the
     * flag; isDestroyed is set by destroy and cleared again by init.
     */
    private boolean isInit = false;
    private boolean isDestroyed = false;

    /**
     * Builds a fresh project and resets all metadata, then registers the tail scenario and the
     * default audio with the engine. It is synchronized and returns at once when isInit is already
     * set, so repeated calls keep the current project and do not touch the engine.
     */
    public synchronized void initShortFilmJSON() {
        if (isInit) {
            return;
        }
        LogUtil.log("ShortFilmJSONManager", "initShortFilmJSON");
        CloudLogUtil.INSTANCE.writeLine("initShortFilmJSON");
        // The executor is recreated only when it is missing or shut down, so a running executor
        // and its queued tasks are kept across re-initialisation.
        if (mSingleExecutor == null || mSingleExecutor.isShutdown()) {
            mSingleExecutor = Executors.newSingleThreadExecutor();
        }
        mShortFilmJSON = new ShortFilmJSONBean();
        mShortFilmJSON.scenarios = new ArrayList<>();
        mShortFilmJSON.audios = new ArrayList<>();
        mHeadScenario = null;
        mTailScenario = createTailScenario();
        mDefaultAudio = createDefaultAudio();
        mSpecialEffect = null;
        mVideoDuration = 0;
        mDraft = null;
        topicId = null;
        place = null;
        projectId = null;
        projectName = null;

        // The tail is the first and only scenario, so it sits at index 0 both here and in the
        // engine (addScenario appends). The temporary JsonValue is released with __destroy__ after
        // the engine call, a pattern repeated wherever a JsonValue is built for one engine call.
        mShortFilmJSON.scenarios.add(mTailScenario);
        JsonValue jsonValueScenarios = ShortFilmJsonUtils.buildJsonValue(mTailScenario);
        FilmRenderManager.getInstance().addScenario(jsonValueScenarios);
        jsonValueScenarios.__destroy__();

        // The whole audio list, here just the default audio, is serialised and sent to the engine
        // as the complete audio configuration.
        mShortFilmJSON.audios.add(mDefaultAudio);
        //设置配乐列表
        String jsonAudios = ShortFilmJsonUtils.toJsonString(mShortFilmJSON.audios);
        FilmRenderManager.getInstance().updateAudioConfigJson(jsonAudios);

        // The flags are set only after the engine has received the tail and the audio list.
        isDestroyed = false;
        isInit = true;
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * Setting false makes the next initShortFilmJSON (or getScenariosJSONBean and addScenario,
     * which call it) rebuild the project from scratch.
     */
    public void setInit(boolean isInit) {
        this.isInit = isInit;
    }

    public boolean isDestroyed() {
        return isDestroyed;
    }

    public void setDestroyed(boolean isDestroyed) {
        this.isDestroyed = isDestroyed;
    }

    public ShortFilmJSONBean getShortFilmJSON() {
        return mShortFilmJSON;
    }

    /**
     * Only the template reference and the hasMv flag change here. The MV path, cloud code, etag
     * and engine MV config are filled by addAudioList or updateMvConfig.
     */
    public void setMvTemplateInfo(ShortFilmTemplateItemBean mShortFilmTemplateItemBean) {
        if (mShortFilmJSON == null) {
            return;
        }
        mShortFilmJSON.mvTemplate = mShortFilmTemplateItemBean;
        if (mShortFilmTemplateItemBean == null) {
            mShortFilmJSON.hasMv = false;
        } else {
            mShortFilmJSON.hasMv = true;
        }
    }

    public boolean hasMv() {
        return mShortFilmJSON != null && mShortFilmJSON.hasMv;
    }

    /**
     * Writes volume 0f when muted and 1f otherwise into every scenario's data, header and tail
     * included. For example, three scenarios with mute true all end at 0f. The engine is not
     * notified here, and each scenario must carry a non-null data bean.
     */
    public void setOriginalMute(boolean mute) {
        if (mShortFilmJSON == null || mShortFilmJSON.scenarios == null) return;
        int scenariosSize = ShortFilmJSONManager.INS.getScenariosSize();
        for (int i = 0; i < scenariosSize; i++) {
            LocalScenariosJSONBean item = ShortFilmJSONManager.INS.getScenariosJSONBean(i);
            item.data.volume = mute ? 0f : 1f;
        }
        mShortFilmJSON.isOriginalMute = mute;
    }

    /**
     * With no project it reports muted (true).
     */
    public boolean getOriginalMute() {
        if (mShortFilmJSON == null) return true;
        return mShortFilmJSON.isOriginalMute;
    }

    public MusicBean getMvMusicBean() {
        if (mShortFilmJSON != null) {
            return mShortFilmJSON.mvMusicBean;
        }
        return null;
    }

    public ShortFilmTemplateItemBean getMvTemplate() {
        if (mShortFilmJSON != null) {
            return mShortFilmJSON.mvTemplate;
        }
        return null;
    }

    public String getMvAlertMsg() {
        if (mShortFilmJSON != null) {
            return mShortFilmJSON.mvAlertMsg;
        }
        return null;
    }

    public void setMvAlertMsg(String msg) {
        if (mShortFilmJSON != null) {
            mShortFilmJSON.mvAlertMsg = msg;
        }
    }

    public String getMvPath() {
        if (mShortFilmJSON != null) {
            return mShortFilmJSON.mvPath;
        }
        return null;
    }

    public void setMvPath(String path) {
        if (mShortFilmJSON != null) {
            mShortFilmJSON.mvPath = path;
        }
    }

    public String getMvCloudCode() {
        if (mShortFilmJSON != null) {
            return mShortFilmJSON.mvCloudCode;
        }
        return null;
    }

    public void setMvCloudCode(String mvCloudCode) {
        if (mShortFilmJSON != null) {
            mShortFilmJSON.mvCloudCode = mvCloudCode;
        }
    }

    public String getMvEtag() {
        if (mShortFilmJSON != null) {
            return mShortFilmJSON.mvEtag;
        }
        return null;
    }

    public void setMvEtag(String etag) {
        if (mShortFilmJSON != null) {
            mShortFilmJSON.mvEtag = etag;
        }
    }

    public boolean getMvAvailableState() {
        if (mShortFilmJSON != null) {
            return mShortFilmJSON.isMvAvailable;
        }
        return false;
    }

    public void setMvAvailableState(boolean mvAvailable) {
        if (mShortFilmJSON != null) {
            mShortFilmJSON.isMvAvailable = mvAvailable;
        }
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getPlace() {
        return place;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }


    public String getProjectId() {
        return projectId;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectName() {
        return projectName;
    }

    /**
     * Both setters change the cached head only. When no head has been cached yet the value is
     * dropped, and the engine is not updated.
     */
    public void setHeadScenarioSpecialEffect(ShortFilmTemplateItemBean specialEffect) {
        if (mHeadScenario != null) {
            mHeadScenario.specialEffect = specialEffect;
        }
    }

    public void setHeadScenarioDuration(String duration) {
        if (mHeadScenario != null) {
            mHeadScenario.duration = duration;
        }
    }

    public void setDraft(Draft draft) {
        this.mDraft = draft;
    }

    public Draft getDraft() {
        return mDraft;
    }

    /**
     * The first call with no draft creates one with a new UUID, which fixes the slide code that
     * getVideoMp4Path and later saves use.
     */
    public String getSlideCode() {
        if (mDraft == null) {
            mDraft = ShortFilmCacheStore.createDraft(AppUtil.getUUID(), null);
        }
        return mDraft.getSlideCode();
    }

    /**
     * Unlike getSlideCode, this does not create a draft; it returns an empty string while mDraft
     * is null and uses frame index 1 otherwise.
     */
    public String getVideoLogoPath() {
        return mDraft != null ? ResourcePaths.videoFramePath(mDraft.getSlideCode(), 1) : "";
    }

    public String getVideoMp4Path() {
        return ResourcePaths.videoMp4Path(getSlideCode());
    }

    /**
     * Falls back to 10 when no project is loaded.
     */
    public int getShortFilmHD() {
        if (mShortFilmJSON != null) {
            return mShortFilmJSON.hd;
        }
        return 10;
    }

    public String getShortFilmVideoPath() {
        if (mShortFilmJSON != null) {
            return mShortFilmJSON.videoPath;
        }
        return "";
    }

    public void setVideoDuration(float videoDuration) {
        mVideoDuration = videoDuration;
    }

    public float getVideoDuration() {
        return mVideoDuration;
    }

    /**
     * Rescans the list for the first "header" entry and re-points the cache at it, which sets the
     * cache to null when no header exists. Callers therefore always get the header that is really
     * in the list, even after the list was replaced.
     */
    public LocalScenariosJSONBean getHeadScenario() {
        LocalScenariosJSONBean headScenario = findHeadScenario(mShortFilmJSON);
        if (mHeadScenario == null || mHeadScenario != headScenario) {
            mHeadScenario = headScenario;
        }
        if (mHeadScenario != null && !"header".equals(mHeadScenario.type)) {
            mHeadScenario.type = "header";
        }
        return mHeadScenario;
    }

    /**
     * Linear scan that returns the first scenario typed "header". It returns null for a null
     * project and expects a non-null scenarios list.
     */
    public LocalScenariosJSONBean findHeadScenario(ShortFilmJSONBean shortFilmJSONBean) {
        if (shortFilmJSONBean == null) {
            return null;
        }
        for (LocalScenariosJSONBean item : shortFilmJSONBean.scenarios) {
            if ("header".equals(item.type)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns -1 when there is no header, since getScenarioIndex gets null and no list entry is
     * identical to it.
     */
    public int getHeadIndex() {
        return getScenarioIndex(getHeadScenario());
    }

    public LocalDataJSONBean getHeadData() {
        LocalScenariosJSONBean scenario = getHeadScenario();
        if (scenario != null) {
            return scenario.data;
        }
        return null;
    }

    /**
     * Same resync as getHeadScenario for the first scenario typed "tail". The type is not
     * rewritten because the tail is only ever found by that type.
     */
    public LocalScenariosJSONBean getTailScenario() {
        LocalScenariosJSONBean tailScenario = findTailScenario(mShortFilmJSON);
        if (mTailScenario == null || mTailScenario != tailScenario) {
            mTailScenario = tailScenario;
        }
        return mTailScenario;
    }

    public LocalScenariosJSONBean findTailScenario(ShortFilmJSONBean shortFilmJSONBean) {
        if (shortFilmJSONBean == null) {
            return null;
        }
        for (LocalScenariosJSONBean item : shortFilmJSONBean.scenarios) {
            if ("tail".equals(item.type)) {
                return item;
            }
        }
        return null;
    }

    public int getTailIndex() {
        return getScenarioIndex(getTailScenario());
    }

    public LocalDataJSONBean getTailData() {
        LocalScenariosJSONBean scenario = getTailScenario();
        if (scenario != null) {
            return scenario.data;
        }
        return null;
    }

    /**
     * Compares by identity (==), not equals, so only the exact object stored in the list matches;
     * an equal copy gives -1. It also returns -1 for no project or an empty list.
     */
    public int getScenarioIndex(LocalScenariosJSONBean scenario) {
        if (mShortFilmJSON == null) {
            return -1;
        }
        if (ValidationUtils.isCollectionEmpty(mShortFilmJSON.scenarios)) {
            return -1;
        }
        for (int i = 0; i < mShortFilmJSON.scenarios.size(); i++) {
            LocalScenariosJSONBean item = mShortFilmJSON.scenarios.get(i);
            if (item == scenario) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A missing project is first recovered from the temporary draft file via recoverScenarios.
     * Then, when the isInit flag is false or the project is still null, initShortFilmJSON runs.
     * The order matters, because init is skipped while isInit is already true.
     */
    public LocalScenariosJSONBean getScenariosJSONBean(int index) {
        if (mShortFilmJSON == null) {
            mShortFilmJSON = recoverScenarios();
        }

        if (!isInit || mShortFilmJSON == null) { //mShortFilmJSON 为null时重新创建草稿json
            initShortFilmJSON();
        }
        // An empty list gives null, while an index out of range gives a new empty bean, so callers
        // reading .type on a bad index see null instead of crashing.
        if (!ValidationUtils.isCollectionNotEmpty(mShortFilmJSON.scenarios)) {
            return null;
        }

        if (index >= 0 && index < mShortFilmJSON.scenarios.size()) {
            return mShortFilmJSON.scenarios.get(index);
        }
        return new LocalScenariosJSONBean();
    }

    public int getScenariosSize() {
        if (mShortFilmJSON == null) {
            return 0;
        }
        if (ValidationUtils.isCollectionEmpty(mShortFilmJSON.scenarios)) {
            return 0;
        }
        return mShortFilmJSON.scenarios.size();
    }

    public int getAudiosSize() {
        if (mShortFilmJSON == null) {
            return 0;
        }
        if (ValidationUtils.isCollectionEmpty(mShortFilmJSON.audios)) {
            return 0;
        }
        return mShortFilmJSON.audios.size();
    }

    /**
     * Adds the integer durations of all audios, default audio included; for example, audios of 30
     * and 45 give 75. Units are those stored in the beans.
     */
    public int getTotalAudioDuration() {
        if (mShortFilmJSON == null) {
            return 0;
        }
        if (ValidationUtils.isCollectionEmpty(mShortFilmJSON.audios)) {
            return 0;
        }
        int duration = 0;
        for (LocalAudioJSONBean jsonBean : mShortFilmJSON.audios) {
            duration += jsonBean.duration;
        }
        return duration;
    }

    /**
     * Returns the live list, which may be null when setRecordList was never called; only a missing
     * project gives a new empty list.
     */
    public List<RecordBean> getRecordBeanList() {
        if (mShortFilmJSON == null) {
            return new ArrayList<>();
        }
        return mShortFilmJSON.records;
    }

    public List<LocalAudioJSONBean> getAudioBeanList() {
        if (mShortFilmJSON == null) {
            return new ArrayList<>();
        }
        return mShortFilmJSON.audios;
    }

    /**
     * Only the first audio is compared with the default audio path. When it is the placeholder the
     * result is empty; otherwise every audio is converted to a MusicBean for the music picker.
     */
    public ArrayList<MusicBean> getMusicBeanList() {
        if (mShortFilmJSON == null) {
            return new ArrayList<>();
        }
        List<LocalAudioJSONBean> audioJSONBeenList = mShortFilmJSON.audios;
        if (ValidationUtils.isCollectionEmpty(audioJSONBeenList)) {
            return new ArrayList<>();
        }
        LocalAudioJSONBean audioJSONBean = audioJSONBeenList.get(0);
        if (getDefaultAudio().path.equals(audioJSONBean.path)) {
            return new ArrayList<>();
        }
        return AudioConverter.toMusicBeans(audioJSONBeenList);
    }

    /**
     * True only when the list holds exactly one audio and its path is the default path; a list
     * holding the default plus one more gives false.
     */
    public boolean isDefaultAudio() {
        if (mShortFilmJSON != null) {
            List<LocalAudioJSONBean> audios = mShortFilmJSON.audios;
            if (audios != null && audios.size() == 1) {
                LocalAudioJSONBean audioJSONBean = mShortFilmJSON.audios.get(0);
                return getDefaultAudio().path.equals(audioJSONBean.path);
            }
        }
        return false;
    }

    public int getRecordBeanListSize() {
        if (mShortFilmJSON == null || !ValidationUtils.isCollectionNotEmpty(mShortFilmJSON.records)) {
            return 0;
        }
        return mShortFilmJSON.records.size();
    }

    /**
     * Sums data.volume over the "video" scenarios only; for example, video volumes 1f, 0f and 1f
     * give 2f. Header, tail, photo, text and custom scenarios add nothing.
     */
    public float getVideoTotalVolume() {
        float videoVolume = 0f;
        if (mShortFilmJSON == null || mShortFilmJSON.scenarios == null) return videoVolume;
        int scenariosSize = ShortFilmJSONManager.INS.getScenariosSize();
        for (int i = 0; i < scenariosSize; i++) {
            LocalScenariosJSONBean item = ShortFilmJSONManager.INS.getScenariosJSONBean(i);
            if ("video".equals(item.type)) {
                videoVolume += item.data.volume;
            }
        }
        return videoVolume;
    }

    /**
     * Points at the bundled default track, marked local, starting at 0 with end -1. Its etag is
     * the MD5 of the resolved file. Each call builds a new object, so callers that compare must
     * use the path, not identity.
     */
    private LocalAudioJSONBean createDefaultAudio() {
        LocalAudioJSONBean localAudioJSONBean = new LocalAudioJSONBean();
        localAudioJSONBean.local = true;
        localAudioJSONBean.start = 0;
        localAudioJSONBean.end = -1;
        localAudioJSONBean.path = FilePathUtil.resolvePath("local/default_audio.m4a");
        localAudioJSONBean.etag = FileMd5Util.getFileMd5(localAudioJSONBean.path);
        return localAudioJSONBean;
    }

    /**
     * The tail starts with empty author and star credits and uses the tail template conf from
     * TemplateConfigManager. Its engine config is loaded from that conf's file.
     */
    private LocalScenariosJSONBean createTailScenario() {
        LocalScenariosJSONBean mTailScenario = new LocalScenariosJSONBean();
        mTailScenario.type = "tail";
        LocalDataJSONBean localDataJSONBean = new LocalDataJSONBean();
        localDataJSONBean.author_zh = "";
        localDataJSONBean.author_en = "";
        localDataJSONBean.star_zh = "";
        localDataJSONBean.star_en = "";
        mTailScenario.data = localDataJSONBean;
        mTailScenario.templateConf = TemplateConfigManager.getInstance().getTailConf();
        JsonValue jsonValue = ShortFilmJsonLoader.getInstance().loadJson(FilePathUtil.resolvePath(mTailScenario.templateConf.path));
        // When the tail config cannot be loaded, a minimal inline config with type "tail", an
        // empty param object and an empty resource array is parsed instead, so json_conf is never
        // left null.
        if (jsonValue == null) { //取不到配置时使用默认片尾配置
            jsonValue = JsonValue.parse("{" +
                    "  \"param\" : {}," +
                    "  \"type\" : \"tail\"," +
                    "  \"resource\" : []" +
                    "}");
        }
        mTailScenario.json_conf = jsonValue;
        return mTailScenario;
    }

    /**
     * Creates the default audio on first use, for example after destroy set it to null.
     */
    public LocalAudioJSONBean getDefaultAudio() {
        if (mDefaultAudio == null) {
            mDefaultAudio = createDefaultAudio();
        }
        return mDefaultAudio;
    }

    /**
     * After clearing, the default audio is put back so the list is never left empty. The engine is
     * not notified here; addAudioList and addMvMusic push the list themselves.
     */
    public void clearAudio() {
        if (mShortFilmJSON != null) {
            mShortFilmJSON.audios.clear();
            mShortFilmJSON.audios.add(getDefaultAudio());
        }
    }

    /**
     * Replaces the background audio list and pushes it to the engine. The isMv flag decides
     * whether the MV fields are kept and filled from the template or all cleared, along with the
     * engine's MV config. The audios argument must be non-null.
     */
    public void addAudioList(List<LocalAudioJSONBean> audios, boolean isMv) {
        if (mShortFilmJSON == null) {
            return;
        }
        // In MV mode, the cloud code, config path and etag are copied from mvTemplate only when a
        // template is set; otherwise their earlier values stay.
        if (isMv) {
            mShortFilmJSON.hasMv = true;
            if (mShortFilmJSON.mvTemplate != null) {
                mShortFilmJSON.mvCloudCode = mShortFilmJSON.mvTemplate.cloud_code;
                mShortFilmJSON.mvPath = mShortFilmJSON.mvTemplate.config_path;
                mShortFilmJSON.mvEtag = mShortFilmJSON.mvTemplate.config_etag;
            }
        } else {
            mShortFilmJSON.hasMv = false;
            mShortFilmJSON.mv = null;
            mShortFilmJSON.mvCloudCode = "";
            mShortFilmJSON.mvPath = "";
            mShortFilmJSON.mvEtag = "";
            mShortFilmJSON.mvMusicBean = null;
            FilmRenderManager.getInstance().clearMvConfig();
        }
        // An empty list falls back to the default audio through clearAudio. The list sent to the
        // engine therefore always holds at least one entry.
        if (audios.size() > 0) {
            mShortFilmJSON.audios.clear();
            mShortFilmJSON.audios.addAll(audios);
        } else {
            clearAudio();
        }
        String jsonAudios = ShortFilmJsonUtils.toJsonString(mShortFilmJSON.audios);
        FilmRenderManager.getInstance().updateAudioConfigJson(jsonAudios);
    }

    /**
     * A null MusicBean turns MV off: the default audio comes back, the MV fields are blanked and
     * the engine gets the new audio list. A non-null one is converted into audio beans and passed
     * to addAudioList in MV mode.
     */
    public void addMvMusic(MusicBean mvMusicBean) {
        if (mShortFilmJSON == null) {
            return;
        }
        if (mvMusicBean == null) {
            clearAudio();
            mShortFilmJSON.hasMv = false;
            mShortFilmJSON.mv = null;
            mShortFilmJSON.mvCloudCode = "";
            mShortFilmJSON.mvPath = "";
            mShortFilmJSON.mvEtag = "";
            FilmRenderManager.getInstance().clearMvConfig();
            String jsonAudios = ShortFilmJsonUtils.toJsonString(mShortFilmJSON.audios);
            FilmRenderManager.getInstance().updateAudioConfigJson(jsonAudios);
        } else {
            if (mShortFilmJSON == null) return;
            if (mShortFilmJSON.audios == null) {
                mShortFilmJSON.audios = new ArrayList<>();
            }
            // The single MusicBean is wrapped in a one-item list because AudioConverter.convert
            // works on lists.
            ArrayList<MusicBean> mvMusicList = new ArrayList<>();
            mvMusicList.add(mvMusicBean);
            List<LocalAudioJSONBean> musicList = AudioConverter.convert(mvMusicList);
            addAudioList(musicList, true);
        }
        // Stored after both branches, so a null argument also clears the remembered MV music.
        mShortFilmJSON.mvMusicBean = mvMusicBean;
    }

    /**
     * Copies each recording's startTime and endTime into the start and end fields that get
     * serialised, then sends the whole list to the engine as the recording configuration.
     */
    public void setRecordList(List<RecordBean> recordBeen) {
        if (mShortFilmJSON == null) {
            return;
        }
        for (RecordBean recordBean : recordBeen) {
            recordBean.start = recordBean.startTime;
            recordBean.end = recordBean.endTime;
        }
        // The list container is copied, but the RecordBean objects themselves are shared with the
        // caller.
        mShortFilmJSON.records = new ArrayList<>(recordBeen);
        String jsonAudios = ShortFilmJsonUtils.toJsonString(mShortFilmJSON.records);
        FilmRenderManager.getInstance().updateRecordAudioConfigJson(jsonAudios);
    }

    /**
     * Makes sure a project exists, then inserts the scenario just before the tail. The same index
     * is sent to the engine, so the tail stays last in both. For example, with [header, video,
     * tail] the tail index is 2; the new scenario lands at 2 and the tail moves to 3.
     */
    public void addScenario(LocalScenariosJSONBean scenario) {
        if (!isInit || mShortFilmJSON == null) { //mShortFilmJSON 为null时重新创建草稿json
            initShortFilmJSON();
        }
        if (mShortFilmJSON != null && ValidationUtils.isCollectionNotEmpty(mShortFilmJSON.scenarios)) {
            int index = getTailIndex();
            // When no tail is found (index -1) the scenario is silently not added, neither locally
            // nor in the engine.
            if (index >= 0) {
                mShortFilmJSON.scenarios.add(index, scenario);
                JsonValue jsonValueScenarios = ShortFilmJsonUtils.buildJsonValue(scenario);
                FilmRenderManager.getInstance().insertScenario(jsonValueScenarios, index);
                jsonValueScenarios.__destroy__();
            }
        }
    }

    /**
     * Items keep their order, because each one goes just before the tail in turn: adding A then B
     * gives [..., A, B, tail].
     */
    public void addScenarioList(List<LocalScenariosJSONBean> scenarios) {
        for (LocalScenariosJSONBean item : scenarios) {
            addScenario(item);
        }
    }

    /**
     * Decides insert or update from the cached mHeadScenario, not from a rescan. A new header is
     * put at list index 0 and inserted into the engine; an existing one is updated in place and
     * re-sent with updateScenario.
     */
    public void addOrUpdateHeadScenario(LocalScenariosJSONBean scenario) {
        boolean isInsert = true;
        if (mHeadScenario != null) {
            isInsert = false;
        }
        if (mHeadScenario == null) {
            mHeadScenario = new LocalScenariosJSONBean();
            if (mShortFilmJSON != null) {
                mShortFilmJSON.scenarios.add(0, mHeadScenario);
            }
        }
        if (!"header".equals(mHeadScenario.type)) {
            mHeadScenario.type = "header";
        }
        // Only data, json_conf, json_transition, vista_path and specialEffect are copied; other
        // fields of the incoming scenario, such as templateConf and duration, are not taken over.
        mHeadScenario.data = scenario.data;
        mHeadScenario.json_conf = scenario.json_conf;
        mHeadScenario.json_transition = scenario.json_transition;
        mHeadScenario.vista_path = scenario.vista_path;
        mHeadScenario.specialEffect = scenario.specialEffect;
        // getHeadIndex rescans the list through getHeadScenario, so the index matches the object
        // just inserted at position 0 or found earlier.
        int headIndex = ShortFilmJSONManager.INS.getHeadIndex();
        if (isInsert) {
            JsonValue jsonValue = ShortFilmJsonUtils.buildJsonValue(mHeadScenario);
            FilmRenderManager.getInstance().insertScenario(jsonValue, headIndex);
            jsonValue.__destroy__();
        } else {
            JsonValue jsonValue = ShortFilmJsonUtils.buildJsonValue(mHeadScenario);
            FilmRenderManager.getInstance().updateScenario(jsonValue, headIndex);
            jsonValue.__destroy__();
        }
    }

    /**
     * Credits the artist of every audio that has both a material id and an artist, using the
     * artist name as the Chinese credit and its pinyin form as the English one.
     */
    public void addTailAudioMaterialUser() {
        if (mShortFilmJSON == null) {
            return;
        }
        if (ValidationUtils.isCollectionEmpty(mShortFilmJSON.audios)) {
            return;
        }
        for (LocalAudioJSONBean audioBean : mShortFilmJSON.audios) {
            if (ValidationUtils.isStringNotEmpty(audioBean.material_id) && ValidationUtils.isStringNotEmpty(audioBean.artist)) {
                String name_zh = audioBean.artist;
                String name_en = PinyinUtils.toPinyin(name_zh, false, true);
                addTailUser(name_zh, name_en);
            }
        }
    }

    /**
     * Adds one credit pair to the tail. It does nothing when either name is empty or when the
     * exact same pair is already listed, so repeated calls add no duplicates. The tail must exist,
     * because its data is used without a null check.
     */
    public void addTailUser(String name_zh, String name_en) {
        if (ValidationUtils.isStringEmpty(name_zh) || ValidationUtils.isStringEmpty(name_en)) {
            return;
        }
        LocalDataJSONBean dataJSONBean = getTailData();
        if (dataJSONBean.users == null) {
            dataJSONBean.users = new ArrayList<>();
        }
        for (CloudTailUser cloudTailUser : dataJSONBean.users) {
            if (name_zh.equals(cloudTailUser.zh) && name_en.equals(cloudTailUser.en)) {
                return;
            }
        }

        CloudTailUser user = new CloudTailUser();
        user.zh = ValidationUtils.isStringNotEmpty(name_zh) ? name_zh : "";
        user.en = ValidationUtils.isStringNotEmpty(name_en) ? name_en : "";
        dataJSONBean.users.add(user);

        // Only the tail's data bean is serialised and sent, to the tail's current index.
        String jsonTailData = ShortFilmJsonUtils.toJsonString(dataJSONBean);
        FilmRenderManager.getInstance().updateUserDataJson(jsonTailData, getTailIndex());
    }

    /**
     * Rebuilds the tail credits from scratch out of every material author in the project, rather
     * than appending. It also stores the project name in the tail data and sends the tail data to
     * the engine.
     */
    public void updateTailUsers() {
        if (mShortFilmJSON == null) {
            return;
        }
        // Case-insensitive TreeMap: names come out sorted ignoring case, and names differing only
        // in case share one entry. TreeMap.put keeps the first key and replaces the value, so
        // "Li"→"li" then "LI"→"Li2" leaves one entry "Li"→"Li2".
        TreeMap<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // Video scenarios credit their own material author. Photo scenarios credit each photo and
        // their background video, while text, header and custom ("ae") scenarios credit only their
        // background video. A name pair counts only when both parts are non-empty.
        for (LocalScenariosJSONBean item : mShortFilmJSON.scenarios) {
            if ("video".equals(item.type)) {
                LocalDataJSONBean data = item.data;
                if (ValidationUtils.isStringNotEmpty(data.material_user_name_zh) && ValidationUtils.isStringNotEmpty(data.material_user_name_en)) {
                    map.put(data.material_user_name_zh, data.material_user_name_en);
                }
            }
            if ("photo".equals(item.type)) {
                LocalDataJSONBean data = item.data;
                // Photo scenarios are expected to carry a non-null photos list here.
                for (LocalPhotoBean photoBean : data.photos) {
                    if (ValidationUtils.isStringNotEmpty(photoBean.material_user_name_zh) && ValidationUtils.isStringNotEmpty(photoBean.material_user_name_en)) {
                        map.put(photoBean.material_user_name_zh, photoBean.material_user_name_en);
                    }
                }
                if (data.background_video != null) {
                    if (ValidationUtils.isStringNotEmpty(data.background_video.material_user_name_zh) && ValidationUtils.isStringNotEmpty(data.background_video.material_user_name_en)) {
                        map.put(data.background_video.material_user_name_zh, data.background_video.material_user_name_en);
                    }
                }
            }
            if ("text".equals(item.type)) {
                LocalDataJSONBean data = item.data;
                if (data.background_video != null) {
                    if (ValidationUtils.isStringNotEmpty(data.background_video.material_user_name_zh) && ValidationUtils.isStringNotEmpty(data.background_video.material_user_name_en)) {
                        map.put(data.background_video.material_user_name_zh, data.background_video.material_user_name_en);
                    }
                }
            }
            if ("header".equals(item.type)) {
                LocalDataJSONBean data = item.data;
                if (data.background_video != null) {
                    if (ValidationUtils.isStringNotEmpty(data.background_video.material_user_name_zh) && ValidationUtils.isStringNotEmpty(data.background_video.material_user_name_en)) {
                        map.put(data.background_video.material_user_name_zh, data.background_video.material_user_name_en);
                    }
                }
            }
            if ("ae".equals(item.type)) {
                LocalDataJSONBean data = item.data;
                if (data.background_video != null) {
                    if (ValidationUtils.isStringNotEmpty(data.background_video.material_user_name_zh) && ValidationUtils.isStringNotEmpty(data.background_video.material_user_name_en)) {
                        map.put(data.background_video.material_user_name_zh, data.background_video.material_user_name_en);
                    }
                }
            }
        }
        // Music credits follow the same rule as addTailAudioMaterialUser: a material id and an
        // artist are required, and the English name is derived as pinyin.
        if (ValidationUtils.isCollectionNotEmpty(mShortFilmJSON.audios)) {
            for (LocalAudioJSONBean item : mShortFilmJSON.audios) {
                if (ValidationUtils.isStringNotEmpty(item.material_id) && ValidationUtils.isStringNotEmpty(item.artist)) {
                    String name_zh = item.artist;
                    String name_en = PinyinUtils.toPinyin(name_zh, false, true);
                    map.put(name_zh, name_en);
                }
            }
        }
        LocalDataJSONBean dataJSONBean = getTailData();
        dataJSONBean.project_name = ShortFilmJSONManager.INS.getProjectName();

        // With no credits the users field is set to null rather than an empty list.
        if (map.size() > 0) {
            List<CloudTailUser> users = new ArrayList<>();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                CloudTailUser user = new CloudTailUser();
                user.zh = ValidationUtils.isStringNotEmpty(entry.getKey()) ? entry.getKey() : "";
                user.en = ValidationUtils.isStringNotEmpty(entry.getValue()) ? entry.getValue() : "";
                users.add(user);
            }
            dataJSONBean.users = users;
        } else {
            dataJSONBean.users = null;
        }

        String jsonTailData = ShortFilmJsonUtils.toJsonString(getTailData());
        FilmRenderManager.getInstance().updateUserDataJson(jsonTailData, getTailIndex());
    }

    /**
     * Saves the draft in the background on mSingleExecutor. start() is called on the UI thread
     * before the work, and onSaveResult after it. With no executor it reports false at once
     * without calling start().
     */
    public void saveDraft(@NonNull final SaveStateListener saveStateListener) {
        if (mSingleExecutor == null) {
            if (saveStateListener != null) saveStateListener.onSaveResult(false);
            return;
        }
        //异步保存草稿，避免保存草稿阻塞
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (saveStateListener != null) saveStateListener.start();
            }

            // Uploads the short-film log, fills missing video MD5s, writes the project cache and
            // updates the draft record. It returns the cache-save result even though the database
            // update still runs afterwards.
            @Override
            protected Boolean doInBackground(Void... voids) {
                CloudLogUtil.INSTANCE.uploadShortFilmLog();
                // Without a project or a draft there is nothing to save and false is returned; a
                // draft is not created here, unlike getSlideCode.
                if (mShortFilmJSON == null || mDraft == null) {
                    return false;
                }
                // MD5s must be filled before the snapshot because getCurrentShortFilmCache shares
                // the live project object.
                checkEtag();
                ShortFilmCache shortFilmCache = getCurrentShortFilmCache();
                boolean s = ShortFilmCacheStore.getInstance().saveCacheAndCopy(shortFilmCache, mDraft);
                // Checked again because these shared fields can be cleared, for example by
                // destroy, while the cache write runs.
                if (mShortFilmJSON == null || mDraft == null) {
                    return false;
                }
                // Duration is truncated to int; the logo is copied and its MD5 taken from the
                // resolved logo path.
                mDraft.duration = (int) getVideoDuration();
                ShortFilmHelper.copyLogo(mShortFilmJSON, mDraft);
                mDraft.setLogoEtag(FileMd5Util.getFileMd5(FilePathUtil.resolvePath(mDraft.getLogoPath())));
                mDraft.setName(ShortFilmHelper.getTitle(shortFilmCache));
                mDraft.setSavedAt(new Date());
                // The cloud config etag is cleared along with the uploaded flag, so the changed
                // draft is treated as not yet in cloud storage.
                mDraft.setCloudConfigEtag(null);
                //草稿箱信息更新后，清除已上传状态
                mDraft.setUploadedCloudStorage(false);
                DraftDao.getInstance().createOrUpdate(mDraft);
                return s;
            }

            @Override
            protected void onPostExecute(Boolean s) {
                super.onPostExecute(s);
                if (saveStateListener != null) saveStateListener.onSaveResult(s);
            }
        }.executeOnExecutor(mSingleExecutor);
    }

    /**
     * Clears the temporary draft, then deletes the saved draft's files and database record when
     * one matches the current slide code. The fixed code 4396 is passed with the slide code to the
     * lookup. The in-memory project is left as it is.
     */
    public void deleteDraft() {
        DraftHandler.INS.clearShortFilmDraft();
        String slideCode;
        if (mDraft != null) {
            slideCode = mDraft.getSlideCode();
        } else {
            slideCode = "";
        }
        if (ValidationUtils.isStringNotEmpty(slideCode)) {
            // Each of the ser, config and logo files is deleted only when it exists, and the
            // record is removed after them.
            Draft draft = DraftDao.getInstance().findByCode(4396, slideCode);
            if (draft != null) {
                File serFile = new File(FilePathUtil.resolvePath(draft.getSerPath()));
                if (serFile.exists()) {
                    serFile.delete();
                }
                File configFile = new File(FilePathUtil.resolvePath(draft.getConfigPath()));
                if (configFile.exists()) {
                    configFile.delete();
                }
                File logoFile = new File(FilePathUtil.resolvePath(draft.getLogoPath()));
                if (logoFile.exists()) {
                    logoFile.delete();
                }
                DraftDao.getInstance().delete(draft);
            }
        }
        // Posted with an empty string in every case, even when no draft or record was found.
        EventBus.getDefault().post(new DeleteDraftEvent(""));
    }

    /**
     * Checks a loaded draft cache against the files on disk and repairs it in place, covering
     * audios, then recordings, then scenarios. It returns a DraftResponse whose type is 0 when
     * nothing changed, 2 when something was dropped or reset, and 1 when loading cannot go on.
     * response holds the last message written; all messages gather in stringBuffer for one log
     * line.
     */
    public DraftResponse checkDraft(ShortFilmCache shortFilmCache, String cloudPath) {
        StringBuffer stringBuffer = new StringBuffer();
        DraftResponse result = new DraftResponse();
        result.type = 0;

        // A cache with no project or no scenarios is rejected at once with type 1.
        if (shortFilmCache == null || shortFilmCache.mShortFilmJSON == null || ValidationUtils.isCollectionEmpty(shortFilmCache.mShortFilmJSON.scenarios)) {
            result.type = 1;
            result.response = "无效的草稿";
            checkDraftErrorResult(stringBuffer, "无效的草稿", "");
            return result;
        }
        //处理背景配乐
        List<LocalAudioJSONBean> audioJSONBeanList = shortFilmCache.mShortFilmJSON.audios;
        if (ValidationUtils.isCollectionNotEmpty(audioJSONBeanList)) {
            // MV mode is assumed only when hasMv is set and exactly one audio exists. Any other
            // case takes the plain-music branch, which turns MV off.
            if (shortFilmCache.mShortFilmJSON.hasMv && audioJSONBeanList.size() == 1) {
                boolean mvError = false;
                //mv音乐处理
                LocalAudioJSONBean audioJSONBean = audioJSONBeanList.get(0);
                File audioFile = new File(FilePathUtil.resolvePath(audioJSONBean.path));
                // The MV track, then its lyrics and its two segmentation files, then the MV
                // template files are checked in turn. A failure clears all audio and MV state
                // through draftMVMiss, and mvError skips the later groups.
                if (!audioFile.exists() || audioFile.length() <= 0) {
                    mvError = true;
                    draftMVMiss(shortFilmCache);
                    result.type = 2;
                    result.response = "mv背景音乐丢失";
                    checkDraftErrorResult(stringBuffer, "mv背景音乐丢失", "audioJSONBean.path = " + audioJSONBean.path);
                }
                if (!mvError && ValidationUtils.isStringNotEmpty(audioJSONBean.lyrics_path)) {
                    File lyricsFile = new File(FilePathUtil.resolvePath(audioJSONBean.lyrics_path));
                    if (!lyricsFile.exists() || lyricsFile.length() <= 0) {
                        mvError = true;
                        draftMVMiss(shortFilmCache);
                        result.type = 2;
                        result.response = "mv背景音乐歌词丢失";
                        checkDraftErrorResult(stringBuffer, "mv背景音乐歌词丢失", "audioJSONBean.lyrics_path = " + audioJSONBean.lyrics_path);
                    }
                }
                if (!mvError) {
                    if (ValidationUtils.isStringNotEmpty(audioJSONBean.krc_jieba_path)) {
                        File krcFile = new File(FilePathUtil.resolvePath(audioJSONBean.krc_jieba_path));
                        if (!krcFile.exists() || krcFile.length() <= 0) {
                            mvError = true;
                            draftMVMiss(shortFilmCache);
                            result.type = 2;
                            result.response = "mv krc_jieba文件丢失";
                            checkDraftErrorResult(stringBuffer, "mv krc_jieba文件丢失", "musicBean.krc_jieba_path = " + audioJSONBean.krc_jieba_path);
                        }
                    }
                    if (ValidationUtils.isStringNotEmpty(audioJSONBean.lrc_jieba_path)) {
                        File lrcFile = new File(FilePathUtil.resolvePath(audioJSONBean.lrc_jieba_path));
                        if (!lrcFile.exists() || lrcFile.length() <= 0) {
                            mvError = true;
                            draftMVMiss(shortFilmCache);
                            result.type = 2;
                            result.response = "mv lrc_jieba文件丢失";
                            checkDraftErrorResult(stringBuffer, "mv lrc_jieba文件丢失", "musicBean.lrc_jieba_path = " + audioJSONBean.lrc_jieba_path);
                        }
                    }
                }
                // Template files are checked only after the track and lyric files passed; a
                // missing template gives type 2 but keeps the cache otherwise.
                if (!mvError) {
                    if (shortFilmCache.mShortFilmJSON.mvTemplate != null && !shortFilmCache.mShortFilmJSON.mvTemplate.checkAllFilesDownloaded()) {
                        draftMVMiss(shortFilmCache);
                        result.type = 2;
                        result.response = "mv样式丢失";
                        checkDraftErrorResult(stringBuffer, "mv样式丢失", "mvTemplate null");
                    }
                }
            } else {
                // In the non-MV branch every MV field is blanked unconditionally, even when hasMv
                // was already false.
                shortFilmCache.mShortFilmJSON.hasMv = false;
                shortFilmCache.mShortFilmJSON.mvMusicBean = null;
                shortFilmCache.mShortFilmJSON.mv = null;
                shortFilmCache.mShortFilmJSON.mvCloudCode = "";
                shortFilmCache.mShortFilmJSON.mvPath = "";
                shortFilmCache.mShortFilmJSON.mvEtag = "";
                shortFilmCache.mShortFilmJSON.mvTemplate = null;
                // Removing through the iterator lets the loop drop missing tracks without a
                // ConcurrentModificationException. A file that exists but has zero length counts
                // as missing.
                Iterator<LocalAudioJSONBean> audioJSONBeanIterator = audioJSONBeanList.iterator();
                while (audioJSONBeanIterator.hasNext()) {
                    LocalAudioJSONBean audioJSONBean = audioJSONBeanIterator.next();
                    File audioFile = new File(FilePathUtil.resolvePath(audioJSONBean.path));
                    if (!audioFile.exists() || audioFile.length() <= 0) {
                        audioJSONBeanIterator.remove();
                        result.type = 2;
                        result.response = "背景音乐丢失";
                        checkDraftErrorResult(stringBuffer, "背景音乐丢失", "audioJSONBean.path = " + audioJSONBean.path);
                    } else {
                        // Sizes are filled from disk when either is zero; size is in KB, so a
                        // 2048-byte file gives file_size 2048 and size 2.0.
                        if (audioJSONBean.size == 0 || audioJSONBean.file_size == 0) {
                            audioJSONBean.file_size = audioFile.length();
                            audioJSONBean.size = audioJSONBean.file_size / 1024f;
                        }
                    }
                }
            }
        }
        // Only a null list gets the default audio. An empty list, left by draftMVMiss or by
        // removing every missing track, is kept empty.
        if (audioJSONBeanList == null) {
            audioJSONBeanList = new ArrayList<>();
            audioJSONBeanList.add(getDefaultAudio());
            shortFilmCache.mShortFilmJSON.audios = audioJSONBeanList;
            shortFilmCache.mShortFilmJSON.hasMv = false;
            checkDraftErrorResult(stringBuffer, result.response, "使用默认音乐");
        }
        // Recordings whose resolved file is gone are dropped, with type 2.
        List<RecordBean> recordBeanList = shortFilmCache.mShortFilmJSON.records;
        if (ValidationUtils.isCollectionNotEmpty(recordBeanList)) {
            ListIterator<RecordBean> recordBeanListIterator = recordBeanList.listIterator();
            while (recordBeanListIterator.hasNext()) {
                RecordBean recordBean = recordBeanListIterator.next();
                String path = FilePathUtil.resolvePath(recordBean.path);
                if (!cn.galvivo.utilcode.util.FileUtils.isFileExists(path)) {
                    recordBeanListIterator.remove();
                    result.type = 2;
                    result.response = "录音文件丢失";
                    checkDraftErrorResult(stringBuffer, "录音文件丢失", "RecordBean.path = " + path);
                }
            }
        }

        //处理镜头
        Iterator<LocalScenariosJSONBean> localScenariosJSONBeanIterator = shortFilmCache.mShortFilmJSON.scenarios.iterator();
        // Scenarios are walked with an explicit iterator so missing ones can be removed while
        // iterating. A type block that removes its scenario must `continue`, because a second
        // remove on the same iterator step would throw IllegalStateException.
        while (localScenariosJSONBeanIterator.hasNext()) {
            LocalScenariosJSONBean localScenariosJSONBean = localScenariosJSONBeanIterator.next();

            //模板
            CloudConfInfo confInfo = localScenariosJSONBean.templateConf;
            // Template check: the config path has every ".gz" removed before it is resolved, so
            // "t/a.json.gz" is looked up as "t/a.json".
            if (confInfo != null) {
                String path = confInfo.path;
                path = FilePathUtil.resolvePath(path.replace(".gz", ""));
                if (!cn.galvivo.utilcode.util.FileUtils.isFileExists(path)) {
                    // Offline, a missing template config is fatal: type 1 is returned at once and
                    // later scenarios are left unchecked.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        result.type = 1;
                        result.response = "模板文件丢失，请联网重试！";
                        checkDraftErrorResult(stringBuffer, "模板文件丢失，请联网重试！", "网络状态异常");
                        return result;
                    }
                    // Online, the config is downloaded. On failure templateConf, json_conf and
                    // specialEffect are cleared, so the scenario stays and serialisation later
                    // falls back to the default conf for its type.
                    boolean intern = ResourceVerifier.downloadAndParseConfig(confInfo.path, confInfo.etag, cloudPath);
                    if (!intern) {
                        localScenariosJSONBean.templateConf = null;
                        localScenariosJSONBean.json_conf = null;
                        localScenariosJSONBean.specialEffect = null;
                        result.type = 2;
                        result.response = "部分模板文件丢失";
                        checkDraftErrorResult(stringBuffer, "部分模板文件丢失", "download confInfo.path = " + confInfo.path);
                    } else {
                        // After a download, the config is parsed and each resource it lists must
                        // exist locally; the first missing one clears the template and stops the
                        // loop.
                        String confStr = ShortFilmJsonUtils.readTextFile(path);
                        ConfigJSONBean configJSONBean = JsonUtil.fromJson(confStr, ConfigJSONBean.class);
                        if (configJSONBean == null) {
                            localScenariosJSONBean.templateConf = null;
                            localScenariosJSONBean.json_conf = null;
                            localScenariosJSONBean.specialEffect = null;
                            result.type = 2;
                            result.response = "部分模板文件丢失";
                            checkDraftErrorResult(stringBuffer, "部分模板文件丢失", "path = " + path);
                        } else {
                            // The resource list is read without a null check, so a parsed config
                            // is expected to carry one.
                            int size = configJSONBean.resource.size();
                            for (int i = 0; i < size; i++) {
                                ConfigJSONBean.Resource res = configJSONBean.resource.get(i);
                                String path2 = res.path.replace(".gz", "");
                                path2 = FilePathUtil.resolvePath(path2);
                                if (!cn.galvivo.utilcode.util.FileUtils.isFileExists(path2)) {
                                    localScenariosJSONBean.templateConf = null;
                                    localScenariosJSONBean.json_conf = null;
                                    localScenariosJSONBean.specialEffect = null;
                                    result.type = 2;
                                    result.response = "部分模板文件丢失";
                                    checkDraftErrorResult(stringBuffer, "部分模板文件丢失", "res.path = " + res.path);
                                    break;
                                }
                            }
                        }
                    }
                } else { //模板文件下载了，判断配置文件中其他文件丢了的状态
                    String confStr = ShortFilmJsonUtils.readTextFile(path);
                    ConfigJSONBean configJSONBean = JsonUtil.fromJson(confStr, ConfigJSONBean.class);
                    if (configJSONBean == null) {
                        localScenariosJSONBean.templateConf = null;
                        localScenariosJSONBean.json_conf = null;
                        localScenariosJSONBean.specialEffect = null;
                        result.type = 2;
                        result.response = "部分模板文件丢失";
                        checkDraftErrorResult(stringBuffer, "部分模板文件丢失", "path = " + path);
                    } else {
                        int size = configJSONBean.resource.size();
                        for (int i = 0; i < size; i++) {
                            ConfigJSONBean.Resource res = configJSONBean.resource.get(i);
                            String path2 = res.path.replace(".gz", "");
                            path2 = FilePathUtil.resolvePath(path2);
                            if (!cn.galvivo.utilcode.util.FileUtils.isFileExists(path2)) {
                                localScenariosJSONBean.templateConf = null;
                                localScenariosJSONBean.json_conf = null;
                                localScenariosJSONBean.specialEffect = null;
                                result.type = 2;
                                result.response = "部分模板文件丢失";
                                checkDraftErrorResult(stringBuffer, "部分模板文件丢失", "res.path = " + res.path);
                                break;
                            }
                        }
                    }
                }
            }
            //转场
            CloudTransitionInfo transitionInfo = localScenariosJSONBean.templateTransition;
            // Transition check with the same offline rule. A failed download or a missing resource
            // clears templateTransition and json_transition, while a successful download is not
            // followed by a resource check.
            if (transitionInfo != null) {
                String path = transitionInfo.path;
                path = FilePathUtil.resolvePath(path.replace(".gz", ""));
                if (!cn.galvivo.utilcode.util.FileUtils.isFileExists(path)) {
                    if (!NetworkUtil.isNetworkAvailable()) {
                        result.type = 1;
                        result.response = "转场文件丢失，请联网重试！";
                        checkDraftErrorResult(stringBuffer, "转场文件丢失，请联网重试！", "网络状态异常");
                        return result;
                    }
                    boolean ret = ResourceVerifier.downloadAndParseConfig(transitionInfo.path, transitionInfo.etag, cloudPath);
                    if (!ret) {
                        localScenariosJSONBean.templateTransition = null;
                        localScenariosJSONBean.json_transition = null;
                        result.type = 2;
                        result.response = "转场文件丢失";
                        checkDraftErrorResult(stringBuffer, "转场文件丢失", "download transitionInfo.path = " + transitionInfo.path);
                    }
                } else { //转场config存在
                    String confStr = ShortFilmJsonUtils.readTextFile(path);
                    ConfigJSONBean configJSONBean = JsonUtil.fromJson(confStr, ConfigJSONBean.class);
                    if (configJSONBean == null) {
                        localScenariosJSONBean.templateTransition = null;
                        localScenariosJSONBean.json_transition = null;
                        result.type = 2;
                        result.response = "转场文件丢失";
                        checkDraftErrorResult(stringBuffer, "转场文件丢失", "path = " + path);
                    } else {
                        int size = configJSONBean.resource.size();
                        for (int i = 0; i < size; i++) {
                            ConfigJSONBean.Resource res = configJSONBean.resource.get(i);
                            // Here the resource path is resolved first and ".gz" removed
                            // afterwards.
                            String path2 = FilePathUtil.resolvePath(res.path).replace(".gz", "");
                            if (!cn.galvivo.utilcode.util.FileUtils.isFileExists(path2)) {
                                localScenariosJSONBean.templateTransition = null;
                                localScenariosJSONBean.json_transition = null;
                                result.type = 2;
                                result.response = "转场文件丢失";
                                checkDraftErrorResult(stringBuffer, "转场文件丢失", "res.path = " + path2);
                                break;
                            }
                        }
                    }
                }
            }

            // Photo scenarios: the background video, then every photo, then the subtitle font are
            // checked. The scenario is removed when no usable photo remains.
            if ("photo".equals(localScenariosJSONBean.type)) {
                LocalDataJSONBean localDataJSONBean = localScenariosJSONBean.data;
                CloudBgVideo bgVideo = localDataJSONBean.background_video;
                // An empty background path is reported as a damaged video; otherwise the video
                // counts as present when either the resolved path or the raw path exists.
                if (bgVideo != null) { //背景视频判断
                    String path = bgVideo.path;
                    if (ValidationUtils.isStringEmpty(path)) {
                        localDataJSONBean.background_video = null;
                        result.type = 2;
                        result.response = "背景视频损坏";
                        checkDraftErrorResult(stringBuffer, "背景视频损坏", "bgVideo.path = " + bgVideo.path);
                    } else {
                        File bgFile = new File(FilePathUtil.resolvePath(path));
                        File bgFile2 = new File(path);
                        if (!bgFile.exists() && !bgFile2.exists()) {
                            localDataJSONBean.background_video = null;
                            result.type = 2;
                            result.response = "背景视频文件丢失";
                            checkDraftErrorResult(stringBuffer, "背景视频文件丢失", "bgVideo.path = " + path);
                        }
                    }
                }
                List<LocalPhotoBean> photoBeanList = localDataJSONBean.photos;
                if (photoBeanList != null) { //照片判断是否存在，删除丢失照片
                    Iterator<LocalPhotoBean> photoBeanIterator = photoBeanList.iterator();
                    while (photoBeanIterator.hasNext()) {
                        LocalPhotoBean photo = photoBeanIterator.next();
                        // Null entries are removed. A photo whose own path exists with content is
                        // kept as it is; note that photo.path is tested raw, without resolving.
                        if (photo == null) {
                            photoBeanIterator.remove();
                            result.type = 2;
                            result.response = "图片文件丢失";
                            checkDraftErrorResult(stringBuffer, "图片文件丢失", "1 photo == null");
                            continue;
                        }
                        String path = photo.path;
                        File file = ValidationUtils.isStringNotEmpty(path) ? new File(path) : null;
                        if (file != null && file.exists() && file.length() > 0) {
                            continue;
                        }
                        // When the working copy is gone, the original file is tried; with no
                        // original path the photo is removed.
                        path = photo.originPath;
                        if (!ValidationUtils.isStringNotEmpty(path)) {
                            photoBeanIterator.remove();
                            result.type = 2;
                            result.response = "图片文件丢失";
                            checkDraftErrorResult(stringBuffer, "图片文件丢失", "4 invalid path = " + photo.path);
                            continue;
                        }
                        file = new File(path);
                        if (file.exists() && file.length() > 0) {
                            //将本地原图拷贝到草稿箱目录
                            String newPhoto = PhotoUtil.scaleToMinSide(path, 960);
                            // The original is scaled with a 960 minimum-side argument, and the
                            // returned path replaces photo.path. An empty result counts as a
                            // failed copy and removes the photo.
                            if (ValidationUtils.isStringNotEmpty(newPhoto)) {
                                photo.path = newPhoto;
                            } else {
                                photoBeanIterator.remove();
                                result.type = 2;
                                result.response = "图片文件丢失";
                                checkDraftErrorResult(stringBuffer, "图片文件丢失", "2 copy fail, originPath = " + path);
                            }
                        } else {
                            photoBeanIterator.remove();
                            result.type = 2;
                            result.response = "图片文件丢失";
                            checkDraftErrorResult(stringBuffer, "图片文件丢失", "3 originPath not exists = " + path);
                        }
                    }
                    // A scenario with no photos left, or with a null photo list, is removed and
                    // skipped. A surviving one without a template gets the default photo conf and
                    // its engine config.
                    int size = photoBeanList.size();
                    if (size == 0) { //删除本条记录
                        localScenariosJSONBeanIterator.remove();
                        continue;
                    } else {
                        if (localScenariosJSONBean.templateConf == null) {
                            localScenariosJSONBean.templateConf = TemplateConfigManager.getInstance().getPhotoConf();
                            localScenariosJSONBean.json_conf = ShortFilmJsonLoader.getInstance().loadJson(ShortFilmJsonLoader.getInstance().getTypePath("photo"));
                        }
                    }
                } else { //删除本条记录
                    localScenariosJSONBeanIterator.remove();
                    continue;
                }
                //处理特效字幕字体
                LocalTextBean text = localDataJSONBean.text;
                // Subtitle font: the "font" entry of the font map is a path; when the stripped,
                // resolved file is missing, font and fontInfo are cleared and text_font_index is
                // reset to 0.
                if (text != null) {
                    Map<?, ?> font = text.font;
                    if (font != null) {
                        String fontPath = (String) font.get("font");

                        if (ValidationUtils.isStringNotEmpty(fontPath)) {
                            String path = fontPath.replace(".gz", "");
                            path = FilePathUtil.resolvePath(path);
                            if (!new File(path).exists()) {
                                LocalTextBean textBean = localDataJSONBean.text;
                                textBean.font = null;
                                textBean.fontInfo = null;
                                localScenariosJSONBean.text_font_index = 0;
                                result.type = 2;
                                result.response = "字体文件丢失";
                                checkDraftErrorResult(stringBuffer, "字体文件丢失", "font path = " + fontPath);
                            }
                        }
                    }
                }
            }

            // Video scenarios are removed when the path is empty or the file is missing or empty;
            // the path is tested raw. The font check below still runs on the same data bean.
            if ("video".equals(localScenariosJSONBean.type)) {
                LocalDataJSONBean localDataJSONBean = localScenariosJSONBean.data;
                //视频判断
                String path;
                if (ValidationUtils.isStringEmpty(localDataJSONBean.path)) {
                    result.type = 2;
                    result.response = "视频文件丢失";
                    localScenariosJSONBeanIterator.remove();
                    checkDraftErrorResult(stringBuffer, result.response, "1 videoJSONBean.path = null");
                } else {
                    File file = new File(localDataJSONBean.path);
                    if (!file.exists() || file.length() <= 0) {
                        result.type = 2;
                        result.response = "视频文件丢失";
                        localScenariosJSONBeanIterator.remove();
                        checkDraftErrorResult(stringBuffer, result.response, "2 videoJSONBean.path = " + localDataJSONBean.path);
                    } else {
                        // The thumbnail is rebuilt only when vista_path is a local path whose file
                        // is gone. The first decoded frame is saved to vista_path at quality 80
                        // after making sure the short-film directory exists.
                        if (isInvalidVistaPath(localScenariosJSONBean.vista_path)) { //需要重新生成裁切图
                            VideoReader videoReader = new VideoReader(localDataJSONBean.path);
                            if (videoReader.prepareSuccess) {
                                Bitmap leftBitmap = videoReader.nextFrame();
                                if (leftBitmap != null) {
                                    File file1 = new File(AppConfig.shortFilmDir);
                                    if (!file1.exists()) {
                                        file1.mkdirs();
                                    }
                                    ImageUtil.INS.saveBitmapToFile(leftBitmap, localScenariosJSONBean.vista_path, 80);
                                }
                                videoReader.close();
                            }
                        }
                    }
                }

                //处理特效字幕字体
                LocalTextBean text = localDataJSONBean.text;
                if (text != null) {
                    Map<?, ?> font = text.font;
                    if (font != null) {
                        String fontPath = (String) font.get("font");

                        if (ValidationUtils.isStringNotEmpty(fontPath)) {
                            path = fontPath.replace(".gz", "");
                            path = FilePathUtil.resolvePath(path);
                            if (!new File(path).exists()) {
                                LocalTextBean textBean = localDataJSONBean.text;
                                textBean.font = null;
                                textBean.fontInfo = null;
                                localScenariosJSONBean.text_font_index = 0;
                                result.type = 2;
                                result.response = "字体文件丢失";
                                checkDraftErrorResult(stringBuffer, "字体文件丢失", "font path = " + fontPath);
                            }
                        }
                    }
                }
            }
            // Header scenarios are never removed. A missing title font is cleared, and the
            // background video is dropped when its path is empty or exists neither raw nor
            // resolved.
            if ("header".equals(localScenariosJSONBean.type)) {
                LocalDataJSONBean localDataJSONBean = localScenariosJSONBean.data;
                Map<?, ?> font = localDataJSONBean.font;
                if (font != null) {
                    String fontPath = (String) font.get("font");
                    if (ValidationUtils.isStringNotEmpty(fontPath)) {
                        String path = fontPath.replace(".gz", "");
                        path = FilePathUtil.resolvePath(path);
                        if (!new File(path).exists()) {
                            LocalDataJSONBean dataJSONBean = localDataJSONBean;
                            dataJSONBean.font = null;
                            dataJSONBean.fontInfo = null;
                            localScenariosJSONBean.text_font_index = 0;
                            result.type = 2;
                            result.response = "字体文件丢失";
                            checkDraftErrorResult(stringBuffer, "字体文件丢失", "font path = " + fontPath);
                        }
                    }
                }

                CloudBgVideo cloudBgVideo = localDataJSONBean.background_video;
                if (cloudBgVideo != null) { //片头背景视频判断
                    String bgVideoPath = cloudBgVideo.path;
                    if (!ValidationUtils.isStringNotEmpty(bgVideoPath)) {
                        localDataJSONBean.background_video = null;
                    } else {
                        File bgFile = new File(bgVideoPath);
                        File bgFile2 = new File(FilePathUtil.resolvePath(bgVideoPath));
                        if (!bgFile.exists() && !bgFile2.exists()) {
                            localDataJSONBean.background_video = null;
                        }
                    }
                    // A single message covers both the empty-path and missing-file cases for the
                    // header background.
                    if (localDataJSONBean.background_video == null) {
                        result.type = 2;
                        result.response = "片头背景视频文件丢失";
                        checkDraftErrorResult(stringBuffer, "片头背景视频文件丢失", "bgVideoPath = " + bgVideoPath);
                    }
                }
            }

            // Text scenarios without a template conf are removed. That includes those whose
            // template was cleared by the template check earlier in this same pass.
            if ("text".equals(localScenariosJSONBean.type)) {
                LocalDataJSONBean localDataJSONBean = localScenariosJSONBean.data;
                //文本判断
                if (localScenariosJSONBean.templateConf == null) { //特效字幕配置文件丢失直接删除改文本
                    localScenariosJSONBeanIterator.remove();
                    result.type = 2;
                    result.response = "特效字幕丢失";
                    checkDraftErrorResult(stringBuffer, "特效字幕丢失", "json_conf == null " + (localScenariosJSONBean.json_conf == null) + " templateConf == null " + (localScenariosJSONBean.templateConf == null));
                    continue;
                }

                //处理字体
                Map<?, ?> font = localDataJSONBean.font;
                // Text fonts and backgrounds follow the same rules as for photo scenarios; neither
                // failure removes the scenario.
                if (font != null) {
                    String fontPath = (String) font.get("font");

                    if (ValidationUtils.isStringNotEmpty(fontPath)) {
                        String path = fontPath.replace(".gz", "");
                        path = FilePathUtil.resolvePath(path);
                        if (!new File(path).exists()) {
                            localDataJSONBean.font = null;
                            localDataJSONBean.fontInfo = null;
                            localScenariosJSONBean.text_font_index = 0;
                            result.type = 2;
                            result.response = "字体文件丢失";
                            checkDraftErrorResult(stringBuffer, "字体文件丢失", "font path = " + fontPath);
                        }
                    }
                }

                CloudBgVideo cloudBgVideo = localDataJSONBean.background_video;
                if (cloudBgVideo != null) { //背景视频判断
                    String path = cloudBgVideo.path;
                    if (ValidationUtils.isStringEmpty(path)) {
                        localDataJSONBean.background_video = null;
                        result.type = 2;
                        result.response = "背景视频损坏";
                        checkDraftErrorResult(stringBuffer, "背景视频损坏", "1 bgVideo.path = " + cloudBgVideo.path);
                    } else {
                        File bgFile = new File(FilePathUtil.resolvePath(path));
                        File bgFile2 = new File(path);
                        if (!bgFile.exists() && !bgFile2.exists()) {
                            localDataJSONBean.background_video = null;
                            result.type = 2;
                            result.response = "背景视频文件丢失";
                            checkDraftErrorResult(stringBuffer, "背景视频文件丢失", "2 bgVideo.path = " + cloudBgVideo.path);
                        }
                    }
                }
            }
            // Custom ("ae") scenarios need a text video, or failing that a mask video, that exists
            // after resolving. When neither path is set the scenario is removed whether or not
            // json_conf is present.
            if ("ae".equals(localScenariosJSONBean.type)) {
                LocalDataJSONBean localDataJSONBean = localScenariosJSONBean.data;
                //高级定制
                if (ValidationUtils.isStringNotEmpty(localDataJSONBean.text_video)) {
                    File aeFile = new File(FilePathUtil.resolvePath(localDataJSONBean.text_video));
                    if (!aeFile.exists()) {
                        localScenariosJSONBeanIterator.remove();
                        result.type = 2;
                        result.response = "高级定制文件丢失";
                        checkDraftErrorResult(stringBuffer, "高级定制文件丢失", "text_video = " + localDataJSONBean.text_video);
                        continue;
                    }
                } else if (ValidationUtils.isStringNotEmpty(localDataJSONBean.mask_video)) {
                    File aeFile = new File(FilePathUtil.resolvePath(localDataJSONBean.mask_video));
                    if (!aeFile.exists()) {
                        localScenariosJSONBeanIterator.remove();
                        result.type = 2;
                        result.response = "高级定制文件丢失";
                        checkDraftErrorResult(stringBuffer, "高级定制文件丢失", "mask_video = " + localDataJSONBean.mask_video);
                        continue;
                    }
                } else {
                    if (localScenariosJSONBean.json_conf == null) {
                        localScenariosJSONBeanIterator.remove();
                        result.type = 2;
                        result.response = "高级定制文件丢失";
                        checkDraftErrorResult(stringBuffer, "高级定制文件丢失", "json_conf = null");
                        continue;
                    } else {
                        localScenariosJSONBeanIterator.remove();
                        result.type = 2;
                        result.response = "高级定制文件丢失";
                        checkDraftErrorResult(stringBuffer, "高级定制文件丢失", "other");
                        continue;
                    }
                }

                // Background video rules match the photo and text cases, but with their own
                // custom-scenario messages.
                CloudBgVideo cloudBgVideo = localDataJSONBean.background_video;
                if (cloudBgVideo != null) { //背景视频判断
                    String path = cloudBgVideo.path;
                    if (ValidationUtils.isStringEmpty(path)) {
                        localDataJSONBean.background_video = null;
                        result.type = 2;
                        result.response = "高级定制背景视频损坏";
                        checkDraftErrorResult(stringBuffer, "高级定制背景视频损坏", "1 bgVideo.path = " + cloudBgVideo.path);
                    } else {
                        File bgFile = new File(FilePathUtil.resolvePath(path));
                        File bgFile2 = new File(path);
                        if (!bgFile.exists() && !bgFile2.exists()) {
                            localDataJSONBean.background_video = null;
                            result.type = 2;
                            result.response = "高级定制背景视频文件丢失";
                            checkDraftErrorResult(stringBuffer, "高级定制背景视频文件丢失", "2 bgVideo.path = " + cloudBgVideo.path);
                        }
                    }
                }
            }
        }
        // The closing call appends one more separator entry and logs the whole accumulated message
        // text.
        LogUtil.log("ShortFilmJSONManager", "checkDraft " + checkDraftErrorResult(stringBuffer, " ", " "));
        return result;
    }

    /**
     * Appends "," and the first message, plus "--" and the second when that one is not empty, then
     * returns the whole buffer. Example: ("A","B") on an empty buffer gives ",A--B"; a later
     * ("C","") gives ",A--B,C". A null buffer is replaced by a local one only.
     */
    private String checkDraftErrorResult(StringBuffer stringBuffer, String error1, String error2) {
        if (stringBuffer == null) {
            stringBuffer = new StringBuffer();
        }
        stringBuffer.append(",");
        stringBuffer.append(error1);
        if (ValidationUtils.isStringNotEmpty(error2)) {
            stringBuffer.append("--");
            stringBuffer.append(error2);
        }
        return stringBuffer.toString();
    }

    /**
     * Empties the audio list, which stays non-null, and blanks every MV field, so the draft loads
     * as a plain project with no background music.
     */
    private void draftMVMiss(ShortFilmCache shortFilmCache) {
        shortFilmCache.mShortFilmJSON.audios.clear();
        shortFilmCache.mShortFilmJSON.hasMv = false;
        shortFilmCache.mShortFilmJSON.mvMusicBean = null;
        shortFilmCache.mShortFilmJSON.mv = null;
        shortFilmCache.mShortFilmJSON.mvCloudCode = "";
        shortFilmCache.mShortFilmJSON.mvPath = "";
        shortFilmCache.mShortFilmJSON.mvEtag = "";
        shortFilmCache.mShortFilmJSON.mvTemplate = null;
    }

    private boolean isInvalidVistaPath(String vistaPath) {
        if (ValidationUtils.isStringNotEmpty(vistaPath) && !vistaPath.startsWith("http://") && !vistaPath.startsWith("https://")) {
            File vistaFile = new File(vistaPath);
            if (!vistaFile.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fire-and-forget save of the temporary draft through DraftHandler, queued behind other
     * executor tasks. It is skipped when the executor is gone, and does nothing at run time when
     * the project was cleared meanwhile.
     */
    public void saveTempDraft() {
        if (mSingleExecutor == null) {
            return;
        }
        //异步保存临时草稿
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (mShortFilmJSON != null) {
                    DraftHandler.INS.saveShortFilmDraft();
                }
                return null;
            }
        }.executeOnExecutor(mSingleExecutor);
    }

    public void saveTempDraftWithCallback(final SuccessCallback successCallback) {
        // Without an executor the callback runs at once on the caller's thread, although nothing
        // was saved.
        if (mSingleExecutor == null) {
            if (successCallback != null) {
                successCallback.onSuccess();
            }
            return;
        }
        //异步保存临时草稿
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (mShortFilmJSON != null) {
                    DraftHandler.INS.saveShortFilmDraft();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (successCallback != null) {
                    successCallback.onSuccess();
                }
            }
        }.executeOnExecutor(mSingleExecutor);
    }

    public interface ActionCallback {
        void onAction();
    }

    public interface SuccessCallback {
        void onSuccess();
    }

    /**
     * prepare is posted to the UI thread by checkInnerFileAllExists once every bundled resource is
     * present.
     */
    public interface PrepareCallback {
        void prepare();
    }

    /**
     * Receives the checkDraft result and the scenario count after a draft load, on the UI thread.
     */
    public interface DraftLoadCallback {
        void onDraftLoaded(DraftResponse draftResponse, int scenarioSize);
    }

    /**
     * Fills in MD5 only for video scenarios that have none yet, reading the raw data.path;
     * existing values are kept, so a replaced file keeps its old MD5.
     */
    public void checkEtag() {
        if (mShortFilmJSON == null) {
            return;
        }
        List<LocalScenariosJSONBean> scenarios = mShortFilmJSON.scenarios;
        if (ValidationUtils.isCollectionEmpty(scenarios)) {
            return;
        }
        for (LocalScenariosJSONBean scenario : scenarios) {
            if ("video".equals(scenario.type)) {
                LocalDataJSONBean data = scenario.data;
                if (ValidationUtils.isStringEmpty(data.md5)) {
                    data.md5 = FileMd5Util.getFileMd5(data.path);
                }
            }
        }
    }

    /**
     * Rebuilds the project from the temporary draft file, then reloads the engine JSON configs
     * into the parsed beans with fillJsonConfigs. Topic, project and place metadata are not
     * restored. It returns null when the file is empty or cannot be parsed.
     */
    public ShortFilmJSONBean recoverScenarios() {
        //草稿箱脚本
        String json = ShortFilmCacheStore.getInstance().readTextFile(DraftHandler.SHORT_FILM_DRAFT_PATH);
        if (ValidationUtils.isStringEmpty(json)) {
            return null;
        }

        ShortFilmCache shortFilmCache = ShortFilmJsonUtils.parseShortFilmCache(json);
        if (shortFilmCache == null) {
            return null;
        }
        ShortFilmJsonLoader.getInstance().fillJsonConfigs(shortFilmCache.mShortFilmJSON);
        return shortFilmCache.mShortFilmJSON;
    }

    /**
     * Wraps the live project together with the current metadata for saving. The cache refers to
     * the same project object, so the videoDuration written here (truncated to int) also changes
     * the live project.
     */
    public ShortFilmCache getCurrentShortFilmCache() {
        ShortFilmCache shortFilmCache = new ShortFilmCache();
        if (mShortFilmJSON != null) {
            shortFilmCache.mShortFilmJSON = mShortFilmJSON;
            shortFilmCache.mShortFilmJSON.videoDuration = (int) getVideoDuration();
        }
        shortFilmCache.topicId = topicId;
        shortFilmCache.projectId = projectId;
        shortFilmCache.projectName = projectName;
        shortFilmCache.place = place;
        return shortFilmCache;
    }

    /**
     * Collects thumbnail files: resolved paths of local photos (skipping paths that start with
     * "http") and the vista_path of each video scenario as stored, which may be null.
     */
    public ArrayList<String> getScenariosVistaPathList() {
        ArrayList<String> files = new ArrayList<String>();
        if (mShortFilmJSON == null) {
            return files;
        }
        List<LocalScenariosJSONBean> scenariosList = mShortFilmJSON.scenarios;
        if (ValidationUtils.isCollectionEmpty(scenariosList)) {
            return files;
        }
        for (LocalScenariosJSONBean item : scenariosList) {
            if ("photo".equals(item.type)) {
                List<LocalPhotoBean> photos = item.data.photos;
                if (photos != null) {
                    for (LocalPhotoBean photoBean : photos) {
                        String path = photoBean.path;
                        if (ValidationUtils.isStringNotEmpty(path) && !path.startsWith("http")) {
                            path = FilePathUtil.resolvePath(path);
                            files.add(path);
                        }
                    }
                }
            } else if ("video".equals(item.type)) {
                files.add(item.vista_path);
            }
        }
        return files;
    }

    /**
     * Bit rate is the size from FileSizeUtils (unit argument 1) times 8 divided by duration,
     * truncated. For example, size 1,000,000 and duration 10 give 800000. The division is in
     * double, so a zero duration gives Integer.MAX_VALUE for a non-empty file.
     */
    public int getMp4BitRate(String path, int duration) {
        if (!new File(path).exists()) {
            return 0;
        }
        return (int) (FileSizeUtils.getFileSize(path, 1) * 8.0 / duration);
    }

    /**
     * Fills the scenario's own data bean in place from the probed video and returns it. The rect
     * is full-frame, the range is 0 to the probed duration, the volume is 1, and text is replaced
     * by a fresh empty bean. The reader is closed at the end.
     */
    public LocalDataJSONBean getNetVideoJsonBean(LocalScenariosJSONBean scenario) {
        LocalDataJSONBean data = scenario.data;
        VideoReader videoReader = new VideoReader(FilePathUtil.resolvePath(data.path));
        CloudRect rect = new CloudRect();
        data.rect = rect;
        rect.y = 0;
        rect.x = 0;
        rect.w = videoReader.getVideoWidth();
        data.rect.h = videoReader.getVideoHeight();
        data.md5 = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(data.path));
        data.rotate = 0f;
        data.start = 0f;
        data.end = (float) videoReader.getDuration();
        data.bit_rate = getMp4BitRate(FilePathUtil.resolvePath(data.path), (int) videoReader.getDuration());
        data.text = new LocalTextBean();
        data.volume = 1f;
        data.width_pixel = videoReader.getVideoWidth();
        data.height_pixel = videoReader.getVideoHeight();
        videoReader.close();
        return data;
    }

    /**
     * Describes a local file as a background video, starting at 0 with a full-frame rect. It
     * returns null when the file does not exist.
     */
    public CloudBgVideo getOriginBgVideoByPath(String path) {
        if (!new File(path).exists()) {
            return null;
        }
        CloudBgVideo bgVideo = new CloudBgVideo();
        bgVideo.rotate = 0;
        bgVideo.path = path;
        bgVideo.start = 0f;
        VideoReader videoReader = new VideoReader(path);
        // end is truncated to int while length keeps the probed duration as a float; the bit rate
        // divides by length.
        bgVideo.end = (int) videoReader.getDuration();
        CloudRect rect = new CloudRect();
        bgVideo.rect = rect;
        rect.x = 0;
        rect.y = 0;
        rect.w = videoReader.getVideoWidth();
        bgVideo.rect.h = videoReader.getVideoHeight();
        bgVideo.size = (float) FileSizeUtils.getFileSize(path, 2);
        bgVideo.height_pixel = videoReader.getVideoHeight();
        bgVideo.width_pixel = videoReader.getVideoWidth();
        bgVideo.length = (float) videoReader.getDuration();
        bgVideo.bit_rate = (int) (FileSizeUtils.getFileSize(path, 1) * 8.0 / bgVideo.length);
        bgVideo.etag = FileMd5Util.getFileMd5(path);
        videoReader.close();
        return bgVideo;
    }

    /**
     * Turns each background audio into the upload model. Paths lose their base prefix, sizes are
     * recomputed from disk, and a missing etag is computed from the raw path.
     */
    private List<CloudAudioInfo> getAudios() {
        List<CloudAudioInfo> cloudAudioInfos = new ArrayList<>();
        if (mShortFilmJSON == null) {
            return cloudAudioInfos;
        }
        List<LocalAudioJSONBean> audios = mShortFilmJSON.audios;
        if (ValidationUtils.isCollectionEmpty(audios)) {
            return cloudAudioInfos;
        }

        for (int i = 0; i < audios.size(); i++) {
            LocalAudioJSONBean audioBean = audios.get(i);

            String audioPath = FilePathUtil.resolvePath(audioBean.path);
            File audioFile = new File(audioPath);
            CloudAudioInfo cloudAudioInfo = new CloudAudioInfo();

            // The bundled default track is marked non-local on the bean itself, so it is typed
            // "cloud" here and stays non-local afterwards.
            if (audioBean.path.contains("local/default_audio.m4a")) { //不是本地音乐，而是应用内部assets拷贝的本地音乐
                audioBean.local = false;
            }
            cloudAudioInfo.local = audioBean.local;
            cloudAudioInfo.type = cloudAudioInfo.local ? "local" : "cloud";
            cloudAudioInfo.path = FilePathUtil.stripBasePrefix(audioBean.path);
            cloudAudioInfo.etag = audioBean.etag;
            if (ValidationUtils.isStringEmpty(cloudAudioInfo.etag)) {
                cloudAudioInfo.etag = FileMd5Util.getFileMd5(audioBean.path);
            }
            cloudAudioInfo.file_size = audioFile.length();
            // Size is in KB; a 3,145,728-byte file gives 3072.0. A missing file has length 0.
            cloudAudioInfo.size = cloudAudioInfo.file_size / 1024f;
            cloudAudioInfo.start = audioBean.start;
            cloudAudioInfo.end = audioBean.end;
            cloudAudioInfo.duration = audioBean.duration;
            cloudAudioInfo.offset = audioBean.offset;
            cloudAudioInfo.font = audioBean.fontInfo;
            cloudAudioInfo.color = audioBean.colorInfo;
            cloudAudioInfo.lyrics_path = audioBean.lyrics_path;
            cloudAudioInfo.lyrics_type = audioBean.lyrics_type;
            cloudAudioInfo.krc_path = audioBean.lyrics_path;
            cloudAudioInfo.bit_rate = MediaProbe.getVideoBitrate(audioBean.path);
            cloudAudioInfo.lrc_jieba_path = FilePathUtil.stripBasePrefix(audioBean.lrc_jieba_path);
            cloudAudioInfo.lrc_jieba_url = audioBean.lrc_jieba_url;
            cloudAudioInfo.krc_jieba_path = FilePathUtil.stripBasePrefix(audioBean.krc_jieba_path);
            cloudAudioInfo.krc_jieba_url = audioBean.krc_jieba_url;
            cloudAudioInfo.artist = audioBean.artist;
            cloudAudioInfo.faved = audioBean.faved;
            cloudAudioInfo.material_id = audioBean.material_id;
            cloudAudioInfo.artist_id = audioBean.artist_id;
            cloudAudioInfo.artist_icon = audioBean.artist_icon;

            cloudAudioInfos.add(cloudAudioInfo);
        }
        return cloudAudioInfos;
    }

    /**
     * Builds the upload model for recordings. Each call recomputes the recording's MD5 and writes
     * it back into the RecordBean.
     */
    private List<CloudAudioInfo> getRecords() {
        List<CloudAudioInfo> cloudAudioInfos = new ArrayList<>();
        if (mShortFilmJSON == null) {
            return cloudAudioInfos;
        }
        List<RecordBean> records = mShortFilmJSON.records;
        if (ValidationUtils.isCollectionEmpty(records)) {
            return cloudAudioInfos;
        }

        for (int i = 0; i < records.size(); i++) {
            RecordBean recordBean = records.get(i);
            recordBean.etag = FileMd5Util.getFileMd5(recordBean.path);

            CloudAudioInfo cloudAudioInfo = new CloudAudioInfo();
            File audioFile = new File(recordBean.path);
            cloudAudioInfo.local = true;
            cloudAudioInfo.type = "local";
            cloudAudioInfo.start = recordBean.startTime;
            cloudAudioInfo.end = recordBean.endTime;
            cloudAudioInfo.etag = recordBean.etag;
            cloudAudioInfo.path = recordBean.path;
            // The end-minus-start duration set here is replaced just below by the probed length.
            cloudAudioInfo.duration = (int) (cloudAudioInfo.end - cloudAudioInfo.start);
            cloudAudioInfo.bit_rate = MediaProbe.getVideoBitrate(recordBean.path);
            // The chained assignment sets both length and duration to the probed milliseconds
            // divided by 1000; for example, 4500 ms gives 4.5.
            cloudAudioInfo.length = cloudAudioInfo.duration = MediaProbe.getVideoDurationMs(recordBean.path) / 1000f;
            cloudAudioInfo.file_size = audioFile.length();
            cloudAudioInfo.size = cloudAudioInfo.file_size / 1024f;
            cloudAudioInfos.add(cloudAudioInfo);
        }
        return cloudAudioInfos;
    }

    /**
     * Copies the tail credits and project name into the upload model and falls back to the default
     * tail conf. The tail must exist.
     */
    private CloudTailScenariosInfo getTailDataInfo() {
        CloudTailScenariosInfo cloudTailScenariosInfo = new CloudTailScenariosInfo();
        cloudTailScenariosInfo.data = new CloudTailInfo();
        LocalScenariosJSONBean scenariosJSONBean = getTailScenario();

        LocalDataJSONBean dataJSONBean = scenariosJSONBean.data;
        cloudTailScenariosInfo.data.star_zh = dataJSONBean.star_zh;
        cloudTailScenariosInfo.data.star_en = dataJSONBean.star_en;
        cloudTailScenariosInfo.data.author_en = dataJSONBean.author_en;
        cloudTailScenariosInfo.data.author_zh = dataJSONBean.author_zh;
        cloudTailScenariosInfo.data.project_name = dataJSONBean.project_name;
        cloudTailScenariosInfo.data.users = dataJSONBean.users;

        CloudConfInfo templateConf = scenariosJSONBean.templateConf;
        if (templateConf == null) {
            templateConf = TemplateConfigManager.getInstance().getTailConf();
        }
        cloudTailScenariosInfo.conf = templateConf;
        return cloudTailScenariosInfo;
    }

    /**
     * Maps each local scenario to the typed cloud bean for its type, then sends it through Gson
     * into that class. Every entry is therefore a new object built from the serialised form, not
     * the builder's instance. Null or unknown types are skipped.
     */
    private List<CloudScenariosInfo> getAllScenarios() {
        List<CloudScenariosInfo> scenariosList = new ArrayList<>();
        if (mShortFilmJSON == null) {
            return scenariosList;
        }
        List<LocalScenariosJSONBean> scenariosJSONBeen = mShortFilmJSON.scenarios;
        if (ValidationUtils.isCollectionEmpty(scenariosJSONBeen)) {
            return scenariosList;
        }
        Gson gson = JsonUtil.getGson();
        LocalScenariosJSONBean tempScenariosJSONBean;
        for (int i = 0; i < scenariosJSONBeen.size(); i++) {
            tempScenariosJSONBean = scenariosJSONBeen.get(i);
            CloudScenariosInfo cloudScenariosInfo = null;
            String tempScenariosJSONBeanType = tempScenariosJSONBean.type;
            if (tempScenariosJSONBeanType != null) {
                switch (tempScenariosJSONBeanType) {
                    case "header":
                        // The header is looked up through findHeadScenario, not taken from the
                        // current entry. With no header, Gson turns null into "null" and back to
                        // null, and the entry is skipped.
                        cloudScenariosInfo = gson.fromJson(gson.toJson(getHeadScenariosInfo()), CloudHeadScenariosInfo.class);
                        break;
                    case "tail":
                        cloudScenariosInfo = gson.fromJson(gson.toJson(getTailDataInfo()), CloudTailScenariosInfo.class);
                        break;
                    case "ae":
                        cloudScenariosInfo = gson.fromJson(gson.toJson(getCustomDataInfo(tempScenariosJSONBean)), CloudCustomScenariosInfo.class);
                        break;
                    case "video":
                        cloudScenariosInfo = gson.fromJson(gson.toJson(getVideoDataInfo(tempScenariosJSONBean)), CloudVideoScenariosInfo.class);
                        break;
                    case "photo":
                        cloudScenariosInfo = gson.fromJson(gson.toJson(getPhotoScenariosInfo(tempScenariosJSONBean)), CloudPhotoScenariosInfo.class);
                        break;
                    case "text":
                        cloudScenariosInfo = gson.fromJson(gson.toJson(getTextDataInfo(tempScenariosJSONBean)), CloudTextScenariosInfo.class);
                        break;
                    default:
                        break;
                }
            }
            if (cloudScenariosInfo != null) {
                scenariosList.add(cloudScenariosInfo);
            }
        }
        return scenariosList;
    }

    /**
     * MV info is produced only in MV mode and only when the local config file, with ".gz" removed,
     * exists as a regular file. The etag falls back to the file's MD5.
     */
    private CloudMVInfo getMvInfo() {
        CloudMVInfo cloudMVInfo = null;
        if (mShortFilmJSON != null && mShortFilmJSON.hasMv) {
            String path = getMvLocalPath();
            if (ValidationUtils.isStringEmpty(path)) {
                return null;
            }
            File file = new File(path.replace(".gz", ""));
            if (!file.exists() || !file.isFile()) {
                return null;
            }
            cloudMVInfo = new CloudMVInfo();
            cloudMVInfo.cloud_code = getMvCloudCode();
            cloudMVInfo.path = FilePathUtil.stripBasePrefix(path);
            if (ValidationUtils.isStringEmpty(cloudMVInfo.etag = getMvEtag())) {
                cloudMVInfo.etag = FileMd5Util.getFileMd5(file.getAbsolutePath());
            }
        }
        return cloudMVInfo;
    }

    /**
     * The stored mvPath wins over the template's config_path; both are resolved. It returns null
     * outside MV mode or when neither is set.
     */
    private String getMvLocalPath() {
        if (mShortFilmJSON != null && mShortFilmJSON.hasMv) {
            if (ValidationUtils.isStringNotEmpty(mShortFilmJSON.mvPath)) {
                return FilePathUtil.resolvePath(mShortFilmJSON.mvPath);
            } else if (mShortFilmJSON.mvTemplate != null && ValidationUtils.isStringNotEmpty(mShortFilmJSON.mvTemplate.config_path)) {
                return FilePathUtil.resolvePath(mShortFilmJSON.mvTemplate.config_path);
            }
        }
        return null;
    }

    private CloudPhotoScenariosInfo getPhotoScenariosInfo(LocalScenariosJSONBean localScenariosJSONBean) {
        CloudPhotoScenariosInfo cloudPhotoScenariosInfo = new CloudPhotoScenariosInfo();
        cloudPhotoScenariosInfo.type = "photo";
        cloudPhotoScenariosInfo.data = getPhotoDataInfo(localScenariosJSONBean);

        LocalDataJSONBean dataJSONBean = localScenariosJSONBean.data;
        LocalTextBean biliTextInfo = dataJSONBean.text;
        // Subtitle fields are copied only when a text bean exists; the filter is set again here,
        // after getPhotoDataInfo already set it.
        if (biliTextInfo != null) {
            cloudPhotoScenariosInfo.data.text = new CloudBiliTextInfo();
            cloudPhotoScenariosInfo.data.text.style = biliTextInfo.style;
            cloudPhotoScenariosInfo.data.text.content = biliTextInfo.content;
            cloudPhotoScenariosInfo.data.text.font = biliTextInfo.fontInfo;
            cloudPhotoScenariosInfo.data.text.text_color = biliTextInfo.text_color;
            cloudPhotoScenariosInfo.data.filter = dataJSONBean.filter;
        }

        // A photo scenario without its own conf uses the default photo conf. The transition is
        // attached only when present.
        CloudConfInfo templateConf = localScenariosJSONBean.templateConf;
        if (templateConf == null) {
            templateConf = TemplateConfigManager.getInstance().getPhotoConf();
        }
        cloudPhotoScenariosInfo.conf = templateConf;

        CloudTransitionInfo transitionInfo = localScenariosJSONBean.templateTransition;
        if (transitionInfo != null) {
            cloudPhotoScenariosInfo.transition = transitionInfo;
        }
        return cloudPhotoScenariosInfo;
    }

    /**
     * Copies each photo's path, rect, material fields and rotation, and computes a missing etag
     * and the size from the stored path (unit argument 2).
     */
    private CloudPhotoDataInfo getPhotoDataInfo(LocalScenariosJSONBean localScenariosJSONBean) {
        CloudPhotoDataInfo cloudPhotoDataInfo = new CloudPhotoDataInfo();

        List<CloudPhotoInfo> photos = new ArrayList<>();

        LocalDataJSONBean dataJSONBean = localScenariosJSONBean.data;
        for (LocalPhotoBean photoBean : dataJSONBean.photos) {
            CloudPhotoInfo temp = new CloudPhotoInfo();
            temp.path = photoBean.path;
            temp.etag = photoBean.etag;
            temp.rect = photoBean.rect;
            temp.material_id = photoBean.material_id;
            temp.material_code = photoBean.material_code;
            temp.material_user_name_zh = photoBean.material_user_name_zh;
            temp.material_user_name_en = photoBean.material_user_name_en;
            if (ValidationUtils.isStringEmpty(photoBean.etag)) {
                temp.etag = FileMd5Util.getFileMd5(temp.path);
            } else {
                temp.etag = photoBean.etag;
            }
            temp.rotate = photoBean.rotate;
            temp.size = FileSizeUtils.getFileSize(temp.path, 2);
            photos.add(temp);
        }
        cloudPhotoDataInfo.photos = photos;

        // A background video with an empty path is left out of the upload.
        CloudBgVideo cloudBgVideo = dataJSONBean.background_video;
        if (cloudBgVideo != null && ValidationUtils.isStringNotEmpty(cloudBgVideo.path)) {
            cloudPhotoDataInfo.background_video = dataJSONBean.background_video;
        } else {
            cloudPhotoDataInfo.background_video = null;
        }

        cloudPhotoDataInfo.filter = dataJSONBean.filter;
        return cloudPhotoDataInfo;
    }

    /**
     * Custom scenarios upload their text and mask videos as prefix-stripped paths, each with an
     * MD5 of the resolved file. No default conf is substituted when the scenario has none.
     */
    private CloudScenariosInfo getCustomDataInfo(LocalScenariosJSONBean localScenariosJSONBean) {
        LocalDataJSONBean dataJSONBean = localScenariosJSONBean.data;
        CloudCustomScenariosInfo cloudCustomScenariosInfo = new CloudCustomScenariosInfo();

        CloudCustomDataInfo cloudCustomDataInfo = new CloudCustomDataInfo();
        cloudCustomDataInfo.text_video = FilePathUtil.stripBasePrefix(dataJSONBean.text_video);
        cloudCustomDataInfo.text_video_etag = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(dataJSONBean.text_video));
        cloudCustomDataInfo.mask_video = FilePathUtil.stripBasePrefix(dataJSONBean.mask_video);
        cloudCustomDataInfo.mask_video_etag = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(dataJSONBean.mask_video));

        CloudBgVideo cloudBgVideo = dataJSONBean.background_video;
        if (cloudBgVideo != null && ValidationUtils.isStringNotEmpty(cloudBgVideo.path)) {
            cloudCustomDataInfo.background_video = dataJSONBean.background_video;
        }

        if (ValidationUtils.isStringNotEmpty(dataJSONBean.filter)) {
            cloudCustomDataInfo.filter = dataJSONBean.filter;
        }
        cloudCustomScenariosInfo.data = cloudCustomDataInfo;

        CloudConfInfo customTemplateConf = localScenariosJSONBean.templateConf;
        if (customTemplateConf != null) {
            cloudCustomScenariosInfo.conf = customTemplateConf;
        }

        CloudTransitionInfo transitionInfo = localScenariosJSONBean.templateTransition;
        if (transitionInfo != null) {
            cloudCustomScenariosInfo.transition = transitionInfo;
        }
        return cloudCustomScenariosInfo;
    }

    /**
     * Converts a video scenario for upload. length is end minus start, so start 2.0 and end 7.5
     * give 5.5; the etag is set only when an MD5 is stored.
     */
    private CloudVideoScenariosInfo getVideoDataInfo(LocalScenariosJSONBean localScenariosJSONBean) {
        CloudVideoScenariosInfo cloudVideoScenariosInfo = new CloudVideoScenariosInfo();

        LocalDataJSONBean localDataJSONBean = localScenariosJSONBean.data;

        CloudVideoInfo cloudVideoInfo = new CloudVideoInfo();
        cloudVideoInfo.start = localDataJSONBean.start;
        cloudVideoInfo.end = localDataJSONBean.end;
        cloudVideoInfo.volume = localDataJSONBean.volume;
        cloudVideoInfo.path = localDataJSONBean.path;

        cloudVideoInfo.material_id = localDataJSONBean.material_id;
        cloudVideoInfo.material_code = localDataJSONBean.material_code;
        cloudVideoInfo.material_user_name_zh = localDataJSONBean.material_user_name_zh;
        cloudVideoInfo.material_user_name_en = localDataJSONBean.material_user_name_en;

        if (ValidationUtils.isStringNotEmpty(localDataJSONBean.md5)) {
            cloudVideoInfo.etag = localDataJSONBean.md5;
        }
        cloudVideoInfo.size = getVideoSize(localDataJSONBean.path);
        cloudVideoInfo.length = localDataJSONBean.end - localDataJSONBean.start;
        cloudVideoInfo.width_pixel = localDataJSONBean.width_pixel;
        cloudVideoInfo.height_pixel = localDataJSONBean.height_pixel;
        cloudVideoInfo.rotate = (int) localDataJSONBean.rotate;
        cloudVideoInfo.scene_id = localDataJSONBean.scene_id;
        // With a non-empty scene_id the path is stored relative (base prefix stripped); otherwise
        // the stored path is uploaded as is.
        if (ValidationUtils.isStringNotEmpty(cloudVideoInfo.scene_id)) {      //合成id不为空，则保存相对路径
            cloudVideoInfo.path = FilePathUtil.stripBasePrefix(cloudVideoInfo.path);
        }

        cloudVideoInfo.rect = localDataJSONBean.rect;
        // A text object is always present in the upload, empty when the scenario has no subtitle.
        cloudVideoInfo.text = new CloudBiliTextInfo();
        LocalTextBean localTextBean = localDataJSONBean.text;
        if (localTextBean != null) {
            cloudVideoInfo.text.font = localTextBean.fontInfo;
            cloudVideoInfo.text.text_color = localTextBean.text_color;
            cloudVideoInfo.text.content = localTextBean.content;
            cloudVideoInfo.text.style = localTextBean.style;
        }
        cloudVideoInfo.filter = localDataJSONBean.filter;
        cloudVideoInfo.bit_rate = localDataJSONBean.bit_rate;

        cloudVideoScenariosInfo.data = cloudVideoInfo;

        // A video scenario without its own conf uses the normal default conf.
        CloudConfInfo videoTemplateConf = localScenariosJSONBean.templateConf;
        if (videoTemplateConf == null) {
            videoTemplateConf = TemplateConfigManager.getInstance().getNormalConf();
        }
        cloudVideoScenariosInfo.conf = videoTemplateConf;

        CloudTransitionInfo transitionInfo = localScenariosJSONBean.templateTransition;
        if (transitionInfo != null) {
            cloudVideoScenariosInfo.transition = transitionInfo;
        }
        return cloudVideoScenariosInfo;
    }

    /**
     * Returns 0 for an empty path or a missing file; otherwise the FileSizeUtils value for unit
     * argument 2.
     */
    private float getVideoSize(String path) {
        if (ValidationUtils.isStringEmpty(path)) {
            return 0.0F;
        }
        File f = new File(path);
        if (!f.exists()) {
            return 0.0F;
        }
        double size = FileSizeUtils.getFileSize(path, 2);
        return (float) size;
    }

    /**
     * Text scenarios upload their text, font, colour and filter. A background video with an empty
     * path is dropped, and the default text conf is used when none is set.
     */
    private CloudTextScenariosInfo getTextDataInfo(LocalScenariosJSONBean localScenariosJSONBean) {
        CloudTextScenariosInfo cloudTextScenariosInfo = new CloudTextScenariosInfo();
        CloudTextInfo cloudTextInfo = new CloudTextInfo();
        LocalDataJSONBean dataJSONBean = localScenariosJSONBean.data;
        cloudTextInfo.scenario_text = dataJSONBean.scenario_text;
        cloudTextInfo.font = dataJSONBean.fontInfo;
        cloudTextInfo.background_video = dataJSONBean.background_video;
        if (cloudTextInfo.background_video != null && ValidationUtils.isStringNotEmpty(cloudTextInfo.background_video.path)) {
            cloudTextInfo.background_video = dataJSONBean.background_video;
        } else {
            cloudTextInfo.background_video = null;
        }
        cloudTextInfo.filter = dataJSONBean.filter;
        cloudTextInfo.text_color = dataJSONBean.text_color;
        cloudTextScenariosInfo.data = cloudTextInfo;

        CloudConfInfo textTemplateConf = localScenariosJSONBean.templateConf;
        if (textTemplateConf == null) {
            textTemplateConf = TemplateConfigManager.getInstance().getTextConf();
        }
        cloudTextScenariosInfo.conf = textTemplateConf;

        CloudTransitionInfo transitionInfo = localScenariosJSONBean.templateTransition;
        if (transitionInfo != null) {
            cloudTextScenariosInfo.transition = transitionInfo;
        }
        return cloudTextScenariosInfo;
    }

    /**
     * Builds the header upload model from the first header in the list, or returns null when there
     * is none. Its background and conf follow the same rules as the other scenario types.
     */
    private CloudHeadScenariosInfo getHeadScenariosInfo() {
        LocalScenariosJSONBean scenariosJSONBean = findHeadScenario(mShortFilmJSON);
        if (scenariosJSONBean == null) return null;
        CloudHeadScenariosInfo headScenariosInfo = new CloudHeadScenariosInfo();
        CloudHeadDataInfo headDataInfo = new CloudHeadDataInfo();
        LocalDataJSONBean localDataJSONBean = scenariosJSONBean.data;
        headDataInfo.title = localDataJSONBean.title;
        headDataInfo.sub_title = localDataJSONBean.sub_title;
        headDataInfo.author_zh = localDataJSONBean.author_zh;
        headDataInfo.author_en = localDataJSONBean.author_en;
        headDataInfo.text_color = localDataJSONBean.text_color;
        headDataInfo.font = localDataJSONBean.fontInfo;
        if (localDataJSONBean.background_video != null && ValidationUtils.isStringNotEmpty(localDataJSONBean.background_video.path)) {
            headDataInfo.background_video = localDataJSONBean.background_video;
        } else {
            headDataInfo.background_video = null;
        }
        headDataInfo.filter = localDataJSONBean.filter;
        headScenariosInfo.data = headDataInfo;

        CloudConfInfo headConf = scenariosJSONBean.templateConf;
        if (headConf == null) {
            headConf = TemplateConfigManager.getInstance().getHeadConf();
        }
        headScenariosInfo.conf = headConf;
        CloudTransitionInfo transitionInfo = scenariosJSONBean.templateTransition;
        if (transitionInfo != null) {
            headScenariosInfo.transition = transitionInfo;
        }
        return headScenariosInfo;
    }

    /**
     * Each part is rebuilt on every call. getAudios and getRecords also write back into the local
     * beans (the default track's local flag and recording etags).
     */
    public CloudVideoParam getCloudVideoParams() {
        CloudVideoParam cloudVideoParam = new CloudVideoParam();
        cloudVideoParam.user_data = new CloudUserScenariosInfo();
        cloudVideoParam.user_data.scenarios = getAllScenarios();
        cloudVideoParam.user_data.audios = getAudios();
        cloudVideoParam.user_data.records = getRecords();
        cloudVideoParam.user_data.mv = getMvInfo();
        cloudVideoParam.user_data.record_volume = getRecordVolume();
        cloudVideoParam.user_data.video_volume = getVideoVolume();
        return cloudVideoParam;
    }

    /**
     * Both volume getters return 0.5 when no project is loaded; the setters ignore the value in
     * that case.
     */
    public float getVideoVolume() {
        if (mShortFilmJSON != null) {
            return mShortFilmJSON.videoVolume;
        }
        return 0.5f;
    }

    public void setVideoVolume(float videoVolume) {
        if (mShortFilmJSON != null) {
            mShortFilmJSON.videoVolume = videoVolume;
        }
    }

    public float getRecordVolume() {
        if (mShortFilmJSON != null) {
            return mShortFilmJSON.recordVolume;
        }
        return 0.5f;
    }

    public void setRecordVolume(float recordVolume) {
        if (mShortFilmJSON != null) {
            mShortFilmJSON.recordVolume = recordVolume;
        }
    }

    /**
     * Removes one scenario by index from the list and from the engine at the same index, keeping
     * the two aligned. Out-of-range indexes are ignored.
     */
    public void removeScenario(int scenariosIndex) {
        if (mShortFilmJSON == null) return;
        List<LocalScenariosJSONBean> scenariosList = mShortFilmJSON.scenarios;
        if (ValidationUtils.isCollectionEmpty(scenariosList)) {
            return;
        }
        if (scenariosIndex >= 0 && scenariosIndex < scenariosList.size()) {
            int tailIndex = getTailIndex();
            // The tail can never be removed through this method.
            if (scenariosIndex == tailIndex) return;

            LocalScenariosJSONBean scenariosJSONBean = scenariosList.get(scenariosIndex);
            // Removing the header also drops the cached reference so addOrUpdateHeadScenario will
            // insert a new one.
            if ("header".equals(scenariosJSONBean.type)) {
                mHeadScenario = null;
            }
            mShortFilmJSON.scenarios.remove(scenariosIndex);
            FilmRenderManager.getInstance().removeScenario(scenariosIndex);
        }
    }

    /**
     * Reorders the project from a list of current indexes covering every scenario except the tail.
     * The tail's index is appended, so the tail stays last locally and in the engine array.
     */
    public void resetOrder(ArrayList<Integer> indexes) {
        if (mShortFilmJSON == null) return;
        int[] indexArr = new int[indexes.size() + 1];
        for (int i = 0; i < indexes.size(); i++) {
            indexArr[i] = indexes.get(i);
        }
        // Example: [header, A, B, tail] with indexes [0, 2, 1] gives the array [0, 2, 1, 3] and
        // the new list [header, B, A, tail].
        indexArr[indexes.size()] = getTailIndex();
        List<LocalScenariosJSONBean> scenariosJSONBeanList = new ArrayList<>();
        // Entries are read through getScenariosJSONBean before the list is replaced, so indexes
        // refer to the old positions. An index out of range contributes an empty bean.
        for (int i = 0; i < indexes.size(); i++) {
            int index = indexArr[i];
            LocalScenariosJSONBean scenariosJSONBean = getScenariosJSONBean(index);
            scenariosJSONBeanList.add(scenariosJSONBean);
            if ("header".equals(scenariosJSONBean.type)) {
                mHeadScenario = scenariosJSONBean;
            }
        }
        scenariosJSONBeanList.add(getTailScenario());
        mShortFilmJSON.scenarios = scenariosJSONBeanList;
        FilmRenderManager.getInstance().resetOrder(indexArr);
    }

    /**
     * Initialises the project if needed, then reads and repairs a draft in the background and
     * replaces the live project with it. The callback receives the checkDraft result on the UI
     * thread; nothing is reported when the file cannot be read or parsed.
     */
    public void loadLocalDraft(final String shortDraftPath, final String defaultDraftPath, final String cloudPath, final DraftLoadCallback draftLoadCallback) {
        initShortFilmJSON();
        //异步读草稿，避免UI线程卡住
        new AsyncTask<Void, Void, DraftResponse>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected DraftResponse doInBackground(Void... voids) {
                DraftResponse result = null;
                // The default draft path is preferred; shortDraftPath is used only when it is
                // empty.
                String path = defaultDraftPath;
                if (!ValidationUtils.isStringNotEmpty(path)) {
                    path = shortDraftPath;
                }
                String json = ShortFilmCacheStore.getInstance().readTextFile(FilePathUtil.resolvePath(path));
                if (json == null) {
                    return result;
                }

                ShortFilmCache shortFilmCache = ShortFilmJsonUtils.parseShortFilmCache(json);
                if (shortFilmCache == null) {
                    return result;
                }
                if (shortFilmCache.mShortFilmJSON == null) {
                    return result;
                }
                //第一步初始化草稿相关变量
                topicId = shortFilmCache.topicId;
                projectId = shortFilmCache.projectId;
                projectName = shortFilmCache.projectName;
                place = shortFilmCache.place;
                // The parsed project becomes the live one before checkDraft runs, so the repairs
                // are made on the live object.
                mShortFilmJSON = shortFilmCache.mShortFilmJSON;
                result = checkDraft(shortFilmCache, cloudPath);
                // The tail must be the last scenario. When it is not, an existing tail is moved to
                // the end, or a new one is created when none exists, and the result is marked as
                // repaired.
                if (mShortFilmJSON.scenarios.size() > 0) {
                    int size = mShortFilmJSON.scenarios.size();
                    LocalScenariosJSONBean scenariosJSONBean = mShortFilmJSON.scenarios.get(size - 1);
                    if (!"tail".equals(scenariosJSONBean.type)) {
                        scenariosJSONBean = getTailScenario();
                        if (scenariosJSONBean == null) {
                            scenariosJSONBean = createTailScenario();
                        } else {
                            mShortFilmJSON.scenarios.remove(scenariosJSONBean);
                        }
                        mShortFilmJSON.scenarios.add(scenariosJSONBean);
                        mTailScenario = scenariosJSONBean;
                        result.type = 2;
                    } else {
                        mTailScenario = scenariosJSONBean;
                    }
                }
                //校验更新草稿箱
                if (result.type == 2) {
                    // A repaired draft is serialised again without the conf objects, so jsonResult
                    // reflects the repairs instead of the file as read.
                    json = ShortFilmJsonUtils.createGsonSkippingConf().toJson(shortFilmCache);
                }
                // Engine configs and the header cache are restored only for usable drafts; for
                // type 1 jsonResult stays unset.
                if (result.type == 0 || result.type == 2) {
                    ShortFilmJsonLoader.getInstance().fillJsonConfigs(mShortFilmJSON);
                    mHeadScenario = findHeadScenario(shortFilmCache.mShortFilmJSON);
                    result.jsonResult = json;
                }
                LogUtil.log("ShortFilmJSONManager", "jsonResult = " + result.jsonResult);
                return result;
            }

            @Override
            protected void onPostExecute(DraftResponse draftResponse) {
                super.onPostExecute(draftResponse);
                if (draftResponse == null) {
                    return;
                }
                int scenariosSize = 0;
                if (mShortFilmJSON != null) {
                    scenariosSize = mShortFilmJSON.scenarios.size();
                }
                // draftLoadCallback must be non-null here; the scenario count is read after all
                // repairs.
                draftLoadCallback.onDraftLoaded(draftResponse, scenariosSize);
            }
        }.executeOnExecutor(mSingleExecutor);
    }

    /**
     * Checks that every entry of the bundled inner.zip exists under the external directory. When
     * all do, prepare is posted to the UI thread; otherwise, or when the list cannot be obtained,
     * resources are prepared again. It does file work, so ensureDefaultExist runs it on a worker
     * thread.
     */
    public void checkInnerFileAllExists(final Activity activity, final PrepareCallback prepareCallback) {
        CloudLogUtil.INSTANCE.writeLine("开始校验资源结构");
        List<String> strings;
        // The zip's entry list is cached as JSON under the preference key "inner", so the zip is
        // listed only on the first run.
        String lists = MyPreference.INSTANCE.getAttributeString("inner", "");
        if (ValidationUtils.isStringNotEmpty(lists)) {
            strings = (List<String>) JsonUtil.fromJson(lists, new TypeToken<List<String>>() {
            }.getType());
        } else {
            // On the first run the zip is copied from assets when absent; if it still does not
            // exist, resource preparation starts instead.
            File file = new File(AppConfig.externalDir + "inner.zip");
            if (!file.exists()) {
                FileUtil.copyAssetsToSdcard(MyApplication.getAppContext(), "inner.zip", AppConfig.externalDir + "inner.zip");
            }
            if (!file.exists()) {
                prepareResource(activity, prepareCallback);
                return;
            }
            strings = FileUtil.INS.getZipFilePath(file.getAbsolutePath());
            MyPreference.INSTANCE.setAttributeString("inner", JsonUtil.toJson(strings));
        }
        if (ValidationUtils.isCollectionEmpty(strings)) {
            prepareResource(activity, prepareCallback);
            return;
        }
        // The first missing entry stops the check and starts resource preparation.
        for (String str : strings) {
            File file = new File(AppConfig.externalDir + str);
            if (!file.exists()) {
                CloudLogUtil.INSTANCE.writeLine("开始校验资源结构");
                prepareResource(activity, prepareCallback);
                return;
            }
        }
        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                prepareCallback.prepare();
            }
        });
    }

    /**
     * Resets the shared readiness flags and posts ResourcePrepareRunnable to the UI thread, which
     * receives the callback.
     */
    private void prepareResource(Activity activity, final PrepareCallback prepareCallback) {
        AppConstants.readyFlag = 0;
        AppConstants.isPreparing = true;
        MyApplication.getUiHandler().post(new ResourcePrepareRunnable(this, activity, prepareCallback));
    }

    /**
     * Clears every field and shuts the executor down. shutdown lets tasks already submitted run to
     * completion but accepts no new ones, and those tasks then see the null fields. isInit is
     * cleared, so the next use re-initialises.
     */
    public void destroy() {
        // reset flag
        isDestroyed = true;
        isInit = false;
        mShortFilmJSON = null;
        mHeadScenario = null;
        mTailScenario = null;
        mDefaultAudio = null;
        mSpecialEffect = null;
        if (mSingleExecutor != null) {
            mSingleExecutor.shutdown();
            mSingleExecutor = null;
        }
        mVideoDuration = 0f;
        mDraft = null;
        topicId = null;
        place = null;
        projectId = null;
        projectName = null;
    }

    /**
     * Does nothing without a callback; otherwise it runs the resource check on a new thread.
     */
    public void ensureDefaultExist(final Activity activity, final PrepareCallback prepareCallback) {
        if (prepareCallback == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkInnerFileAllExists(activity, prepareCallback);
            }
        }).start();
    }

    /**
     * Joins all user-typed text: header author, star, title and subtitle; video and photo subtitle
     * content; and text scenario text. Tail and custom scenarios add nothing, and StringBuilder
     * appends a null field as the text "null".
     */
    public String getUserInputTextAppendString() {
        if (mShortFilmJSON == null) {
            return "";
        }
        List<LocalScenariosJSONBean> scenariosList = mShortFilmJSON.scenarios;
        if (ValidationUtils.isCollectionEmpty(scenariosList)) {
            return "";
        }
        StringBuilder temp = new StringBuilder();
        for (LocalScenariosJSONBean localScenariosJSONBean : scenariosList) {
            LocalDataJSONBean localDataJSONBean = localScenariosJSONBean.data;
            String type = localScenariosJSONBean.type;
            if (type == null) {
                continue;
            }
            switch (type) {
                case "header":
                    temp.append(localDataJSONBean.author_zh);
                    temp.append(localDataJSONBean.star_zh);
                    temp.append(localDataJSONBean.title);
                    temp.append(localDataJSONBean.sub_title);
                    break;
                case "tail":
                    break;
                case "ae":
                    break;
                case "video": {
                    LocalTextBean textBean = localDataJSONBean.text;
                    if (textBean != null) {
                        temp.append(textBean.content);
                    }
                    break;
                }
                case "photo": {
                    LocalTextBean textBean = localDataJSONBean.text;
                    if (textBean != null) {
                        temp.append(textBean.content);
                    }
                    break;
                }
                case "text":
                    if (ValidationUtils.isStringNotEmpty(localDataJSONBean.scenario_text)) {
                        temp.append(localDataJSONBean.scenario_text);
                    }
                    break;
                default:
                    break;
            }
        }
        return temp.toString();
    }

    /**
     * In MV mode with a stored path, the MV config is loaded (".gz" removed) into the project and
     * sent to the engine; a failed load leaves the engine as it was. Outside MV mode the engine's
     * MV config is cleared.
     */
    public void updateMvConfig() {
        if (mShortFilmJSON == null) {
            return;
        }
        if (mShortFilmJSON.hasMv && ValidationUtils.isStringNotEmpty(mShortFilmJSON.mvPath)) {
            String path = mShortFilmJSON.mvPath;
            path = path.replace(".gz", "");
            String mvPath = FilePathUtil.resolvePath(path);
            mShortFilmJSON.mv = ShortFilmJsonLoader.getInstance().loadJson(mvPath);
            if (mShortFilmJSON.mv != null) {
                FilmRenderManager.getInstance().updateMvConfig(mShortFilmJSON.mv);
            }
        } else {
            FilmRenderManager.getInstance().clearMvConfig();
        }
    }

    /**
     * Replaces the scenario list. Changes are sent to the engine only for positions present in
     * both lists where the type is unchanged, and only the new data bean is sent.
     */
    public void updateScenarioList(List<LocalScenariosJSONBean> scenariosList) {
        if (mShortFilmJSON == null) return;

        LocalScenariosJSONBean scenariosJSONBean;
        LocalScenariosJSONBean newScenariosJSONBean;

        // Only the overlapping range is compared; for example, 5 old and 4 new entries compare
        // positions 0 to 3.
        int size = Math.min(scenariosList.size(), mShortFilmJSON.scenarios.size());
        for (int i = 0; i < size; i++) {
            scenariosJSONBean = mShortFilmJSON.scenarios.get(i);
            newScenariosJSONBean = scenariosList.get(i);
            String scenariosJSONBeanType = scenariosJSONBean.type;
            String newScenariosJSONBeantype = newScenariosJSONBean.type;
            if (scenariosJSONBeanType != null && newScenariosJSONBeantype != null && scenariosJSONBeanType.equals(newScenariosJSONBeantype)) {
                // Both sides are serialised without the conf objects, so only user-data changes
                // trigger an engine update.
                String oldjson = ShortFilmJsonUtils.createGsonSkippingConf().toJson(scenariosJSONBean);
                String newjson = ShortFilmJsonUtils.createGsonSkippingConf().toJson(newScenariosJSONBean);
                if (!oldjson.equals(newjson)) {
                    newjson = ShortFilmJsonUtils.toJsonString(newScenariosJSONBean.data);
                    FilmRenderManager.getInstance().updateUserDataJson(newjson, i);
                }
            }
        }
        mShortFilmJSON.scenarios = scenariosList;
    }

    /**
     * 更新引擎json配置
     */
    public void updateUserConfig() {
        // Rebuilds the complete engine configuration from the project (scenarios, audios,
        // recordings, MV and both volumes) and applies it in one call. The temporary root
        // JsonValue is released afterwards.
        if (mShortFilmJSON == null) return;
        JsonValue jsonConfig = new JsonValue();
        jsonConfig.init();

        //镜头配置更新
        List<LocalScenariosJSONBean> localScenariosJSONBeans = mShortFilmJSON.scenarios;
        // The scenarios are serialised as one array. Each entry then has its type re-set, duration
        // and vista_path removed, and data added when serialisation left it out.
        if (localScenariosJSONBeans != null) {
            String data = ShortFilmJsonUtils.toJsonString(localScenariosJSONBeans);
            JsonValue scenarios = JsonValue.parse(data);
            int jsonValueSize = localScenariosJSONBeans.size();
            for (int i = 0; i < jsonValueSize; i++) {
                //type优化
                LocalScenariosJSONBean temp = mShortFilmJSON.scenarios.get(i);
                JsonValue jsonValueScenarios = scenarios.get(i);
                jsonValueScenarios.set("type", temp.type);
                //去掉多余内容
                jsonValueScenarios.remove("duration");
                jsonValueScenarios.remove("vista_path");
                //缺少data时补上
                if (!jsonValueScenarios.isMember("data")) {
                    String jsonData = ShortFilmJsonUtils.toJsonString(temp.data);
                    JsonValue jsonValueData = ShortFilmJsonUtils.parseJsonString(jsonData);
                    if (jsonValueData != null) {
                        jsonValueScenarios.set("data", jsonValueData);
                    }
                }
                //模板配置
                JsonValue jsonValue = temp.json_conf;
                // A missing json_conf is reloaded from the template conf path, with ".gz" removed,
                // so the engine still gets the template after the config was lost.
                if (jsonValue != null) {
                    jsonValueScenarios.set("json_conf", jsonValue);
                } else { //user_data配置丢失解决方案
                    CloudConfInfo cloudConfInfo = temp.templateConf;
                    if (cloudConfInfo != null) {
                        String path = cloudConfInfo.path;
                        path = path.replace(".gz", "");
                        String confPath = FilePathUtil.resolvePath(path);
                        jsonValue = ShortFilmJsonLoader.getInstance().loadJson(confPath);
                        if (jsonValue != null) {
                            jsonValueScenarios.set("json_conf", jsonValue);
                        }
                    }
                }
                //转场
                jsonValue = temp.json_transition;
                if (jsonValue != null) {
                    jsonValueScenarios.set("json_transition", jsonValue);
                } else { //user_data配置丢失解决方案
                    CloudTransitionInfo transitionInfo = temp.templateTransition;
                    if (transitionInfo != null && ValidationUtils.isStringNotEmpty(transitionInfo.path) && ValidationUtils.isStringNotEmpty(transitionInfo.cloud_code)) {
                        // A missing transition config is loaded only when its cloud_code differs
                        // from the loader's current code; when they match, no json_transition is
                        // set for that scenario.
                        boolean needLoad = !TextUtils.equals(transitionInfo.cloud_code, ShortFilmJsonLoader.getInstance().getCloudCode());
                        if (needLoad) {
                            String path = mShortFilmJSON.scenarios.get(i).templateTransition.path;
                            path = path.replace(".gz", "");
                            String transitionPath = FilePathUtil.resolvePath(path);
                            jsonValue = ShortFilmJsonLoader.getInstance().loadJson(transitionPath);
                            if (jsonValue != null) {
                                jsonValueScenarios.set("json_transition", jsonValue);
                            }
                        }
                    }
                }
                scenarios.set(i, jsonValueScenarios);
            }
            jsonConfig.set("scenarios", scenarios);
        }
        //配乐信息更新
        List<LocalAudioJSONBean> localAudioJSONBeans = mShortFilmJSON.audios;
        if (localAudioJSONBeans != null) {
            String data = ShortFilmJsonUtils.toJsonString(localAudioJSONBeans);
            JsonValue audios = JsonValue.parse(data);
            if (audios != null) {
                jsonConfig.set("audios", audios);
            }
        }
        //录音信息更新
        List<RecordBean> recordBeanList = mShortFilmJSON.records;
        // start and end are refreshed from startTime and endTime before serialising, as in
        // setRecordList.
        if (recordBeanList != null) {
            for (RecordBean recordBean : recordBeanList) {
                recordBean.start = recordBean.startTime;
                recordBean.end = recordBean.endTime;
            }
            String data = ShortFilmJsonUtils.toJsonString(mShortFilmJSON.records);
            JsonValue records = JsonValue.parse(data);
            if (records != null) {
                jsonConfig.set("records", records);
            }
        }
        //mv信息更新
        JsonValue jsonValue = mShortFilmJSON.mv;
        if (jsonValue != null) {
            jsonConfig.set("mv", jsonValue);
        } else {
            // A missing MV config is loaded from mvPath and kept in the project, so later calls
            // reuse it.
            if (mShortFilmJSON.hasMv && ValidationUtils.isStringNotEmpty(mShortFilmJSON.mvPath)) {
                String path = mShortFilmJSON.mvPath;
                path = path.replace(".gz", "");
                String mvPath = FilePathUtil.resolvePath(path);
                mShortFilmJSON.mv = ShortFilmJsonLoader.getInstance().loadJson(mvPath);
                if (mShortFilmJSON.mv != null) {
                    jsonConfig.set("mv", mShortFilmJSON.mv);
                }
            }
        }
        //原视频音量
        jsonConfig.set("video_volume", mShortFilmJSON.videoVolume);
        //录音音量
        jsonConfig.set("record_volume", mShortFilmJSON.recordVolume);

        FilmRenderManager.getInstance().applyConfig(jsonConfig);
        jsonConfig.__destroy__();
    }

    /**
     * start is called from onPreExecute on the UI thread, and onSaveResult runs on the UI thread
     * after the save.
     */
    public interface SaveStateListener {
        void start();

        void onSaveResult(boolean success);
    }

    /**
     * Writes the current project cache and copies it, like saveDraft, but does not update the
     * draft record, does not upload logs and does not call start(). mDraft is passed even when
     * null.
     */
    public void syncDraftAndTemp(final SaveStateListener saveStateListener) {
        if (mSingleExecutor == null) {
            if (saveStateListener != null) {
                saveStateListener.onSaveResult(false);
            }
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                if (mShortFilmJSON == null) {
                    return false;
                }
                ShortFilmCache shortFilmCache = getCurrentShortFilmCache();
                boolean s = ShortFilmCacheStore.getInstance().saveCacheAndCopy(shortFilmCache, mDraft);
                return s;
            }

            @Override
            protected void onPostExecute(Boolean s) {
                super.onPostExecute(s);
                if (saveStateListener != null) {
                    saveStateListener.onSaveResult(s);
                }
            }
        }.executeOnExecutor(mSingleExecutor);
    }

}
