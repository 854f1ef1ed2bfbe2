/*
 * Builds the render description for the split-body editor as a JSONObject from the state held in
 * SplitBodySingleManager.INS. updateAllData replaces mDataJsonObject with a fresh object and
 * writes duration and volume keys. It then fills audios or mv, records, segments, background and
 * stickers in turn; each update method reads the singleton, removes or overwrites its own key, and
 * logs JSON errors instead of throwing. The public update methods write into mDataJsonObject, so
 * updateAllData must have run at least once before any of them is called alone. Two methods write
 * back into the singleton: updateRecordList may raise mRecordVolume, and updateSegment may set
 * mBodyStickerWraper.
 */
package cn.galvivo.modules.split_body.manager;

import android.text.TextUtils;

import app.config.AppConfig;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.RecordBean;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.bean.TextFontBean;
import cn.galvivo.modules.short_film.bean.local.LocalAudioJSONBean;
import cn.galvivo.modules.split_body.bean.SplitBodyBackgroundBean;
import cn.galvivo.modules.split_body.bean.SplitBodyUserData;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.JsonFileUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.CollectionUtils;
import cn.galvivo.utilcode.util.FileIOUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import json.JsonUtil;

public enum SplitBodyRenderDataManager {

    INS;

    private final static String TAG = "SplitBodyRenderDataManager";

    /**
     * Output of the last build; null until updateAllData runs, and changed in place by each update
     * method afterwards.
     */
    public JSONObject mDataJsonObject;

    public void updateAllData() {
        initData();
        try {
            // mDuration is a float truncated here, so 10.9 becomes mp4_duration 10; stickers use
            // the same truncated value as their end.
            mDataJsonObject.put("mp4_duration",(int) SplitBodySingleManager.INS.mDuration);
            mDataJsonObject.put("video_volume", SplitBodySingleManager.INS.mVideoVolume);
            mDataJsonObject.put("original_sound", SplitBodySingleManager.INS.mOpenOriginalSound);
        } catch (JSONException e) {
            LogUtil.logError(e);
        }
        // Because the object is brand new, a section whose source is empty simply has no key in
        // the result.
        updateAudiosAndMv();
        updateRecordList();
        updateSegment();
        updateBackGround();
        updataStickerList();
    }

    private void initData() {
        mDataJsonObject = new JSONObject();
    }

    /**
     * 更新背景音乐
     */
    public void updateAudiosAndMv() {
        // An MV music bean takes precedence: when it is set, the plain audio list is ignored, and
        // when neither exists no audio key is touched.
        List<LocalAudioJSONBean> mAudioBeanList = SplitBodySingleManager.INS.mAudioBeanList;
        MusicNetBeanResponse.MusicBean mvMusicBean = SplitBodySingleManager.INS.mvMusicBean;
        if (!ValidationUtils.isCollectionNotEmpty(mAudioBeanList) && mvMusicBean == null) {
            return;
        }
        if (mvMusicBean != null) {//特殊处理，MV数据
            updateMv();
        } else {
            updateAudioList();
        }
    }

    /**
     * 默认音乐
     */
    private void setDefaultAudio(){
        // Replaces any audios with a single entry for the bundled default track, using a fixed
        // start, end and duration.
        mDataJsonObject.remove("audios");
        try {
            JSONObject audio = new JSONObject();
            audio.put("path", FilePathUtil.resolvePath("local/default_audio.m4a"));
            audio.put("start", 0);
            audio.put("end",-1);
            audio.put("duration", 78);
            JSONArray audios = new JSONArray();
            audios.put(audio);
            mDataJsonObject.put("audios", audios);
        }catch (JSONException e){
            LogUtil.logError(e);
        }
    }

    /**
     * 背景音乐
     */
    private void updateAudioList(){
        List<LocalAudioJSONBean> audioList = SplitBodySingleManager.INS.mAudioBeanList;
        // An empty list returns early and keeps any earlier audios, while a list whose files are
        // all missing yields an empty array instead.
        if (!ValidationUtils.isCollectionNotEmpty(audioList)) return;
        mDataJsonObject.remove("audios");
        try {
            JSONArray audios = new JSONArray();
            if (ValidationUtils.isCollectionNotEmpty(audioList)) {
                for (LocalAudioJSONBean audioBean : audioList) {
                    JSONObject audio = new JSONObject();
                    // Takes the larger of end and duration and multiplies it by 1000; for example,
                    // end 12.5 and duration 30 give 30000.0.
                    audio.put("duration", Math.max(audioBean.end, audioBean.duration) * 1000f);
                    String path = FilePathUtil.resolvePath(audioBean.path);
                    // Entries whose resolved file is absent are dropped, along with the duration
                    // already put on them.
                    if (new File(path).exists()) {
                        audio.put("path", path);
                        audio.put("start", audioBean.start);
                        audio.put("end", audioBean.end);
                        audios.put(audio);
                    }
                }
            }
            mDataJsonObject.put("audios",audios);
        }catch (JSONException e){
            LogUtil.logError(e);
        }
    }

    /**
     * MV音乐
     */
    private void updateMv() {
        MusicNetBeanResponse.MusicBean mvMusicBean = SplitBodySingleManager.INS.mvMusicBean;
        if (mvMusicBean == null) return;
        // Both keys are cleared up front, so a step that throws leaves them absent rather than
        // stale.
        mDataJsonObject.remove("audios");
        mDataJsonObject.remove("mv");
        try{
            if (mvMusicBean != null) {
                JSONObject audio = new JSONObject();
                audio.put("duration", Math.max(mvMusicBean.end, mvMusicBean.duration)*1000f);
                // b ends true only when the audio file exists and at least one lyric file (krc or
                // lrc) exists; otherwise the audio entry is built but never added.
                boolean b = false;
                String audioPath = FilePathUtil.resolvePath(mvMusicBean.audio_path);
                File file = new File(audioPath);
                if(file.exists()){
                    b = true;
                }
                audio.put("path", audioPath);
                file = new File(FilePathUtil.resolvePath(mvMusicBean.krc_path));
                // krc lyrics win over lrc, and the jieba file is looked up only for whichever
                // lyric type was chosen.
                if(file.exists()){
                    audio.put("lyrics_type","krc");
                    audio.put("lyrics_path",FilePathUtil.resolvePath(mvMusicBean.krc_path));
                    file = new File(FilePathUtil.resolvePath(mvMusicBean.krc_jieba_path));
                    if(file.exists()){
                        audio.put("krc_jieba_path",FilePathUtil.resolvePath(mvMusicBean.krc_jieba_path));
                    }
                }else{
                    file = new File(FilePathUtil.resolvePath(mvMusicBean.lrc_path));
                    if(file.exists()){
                        audio.put("lyrics_type","lrc");
                        audio.put("lyrics_path",FilePathUtil.resolvePath(mvMusicBean.lrc_path));
                        file = new File(FilePathUtil.resolvePath(mvMusicBean.lrc_jieba_path));
                        if(file.exists()){
                            audio.put("lrc_jieba_path",FilePathUtil.resolvePath(mvMusicBean.lrc_jieba_path));
                        }
                    }else{
                        b = false;
                    }
                }
                // The stored offset is negated, so 200 is written as -200.
                audio.put("offset", -mvMusicBean.offset);
                TextFontBean.Font fontInfo = mvMusicBean.fontInfo;
                if (fontInfo != null) {
                    // The font config is read from the path with every ".gz" removed, so a.json.gz
                    // becomes a.json.
                    JSONObject jsFont = JsonFileUtil.readJsonFile(FilePathUtil.resolvePath(fontInfo.config_path.replace(".gz", "")));
                    if (jsFont != null) {
                        audio.put("font", jsFont);
                    }
                }
                if (mvMusicBean.colorInfo != null) {
                    JSONObject jsColor = app.util2.JsonUtils.mapToJsonObject(mvMusicBean.colorInfo.json_data);
                    if (jsColor != null) {
                        audio.put("text_color", jsColor);
                    }
                }
                JSONArray audios = new JSONArray();
                if(b) {
                    audios.put(audio);
                    mDataJsonObject.put("audios", audios);
                }
            }
            // The mv config is read whether or not the audio entry was added, and it is written
            // only when the file reads as non-empty text; a parse failure is logged and keeps any
            // audio key already set.
            ShortFilmTemplateListBean.ShortFilmTemplateItemBean mv_data = SplitBodySingleManager.INS.mv_data;
            if(mv_data != null && mv_data.config_path != null){
                String json_file = mv_data.config_path.replace(".gz", "");
                String json = FileUtil.INS.readFile2String(new File(FilePathUtil.resolvePath(json_file)));
                if(ValidationUtils.isStringNotEmpty(json)){
                    JSONObject jsonObject = new JSONObject(json);
                    mDataJsonObject.put("mv",jsonObject);
                }
            }
        } catch (Exception e){
            LogUtil.logError(e);
        }
    }

    /**
     * 贴纸列表
     */
    public void updataStickerList(){
        LinkedList<SplitBodySingleManager.StickerWraper> mStickerList = SplitBodySingleManager.INS.mStickerWraperList;
        // A null list removes the key, while an empty list writes an empty stickers array.
        if (mStickerList == null) {
            mDataJsonObject.remove("stickers");
            return;
        }
        mDataJsonObject.remove("stickers");
        JSONArray stickers = new JSONArray();
        try {
            for(SplitBodySingleManager.StickerWraper wraper: mStickerList){
                JSONObject sticker = new JSONObject();
                // The ".gz" suffix is stripped after the path is resolved, whereas updateMv strips
                // it before resolving.
                String json_file = FilePathUtil.resolvePath(wraper.stickerBean.config_path).replace(".gz", "");
                String json = FileIOUtils.readFile2String(json_file);
                if (ValidationUtils.isStringNotEmpty(json)) {
                    // A missing or empty config leaves json_conf out, but the sticker is still
                    // added.
                    sticker.put("json_conf", new JSONObject(json));
                }
                JSONObject data = new JSONObject();
                // Every sticker spans the whole video, from 0 to the truncated duration.
                data.put("start",0);
                data.put("end",(int) SplitBodySingleManager.INS.mDuration);
                // The district is serialized by JsonUtil and parsed back, which turns the bean
                // into a JSONObject.
                data.put("district", new JSONObject(JsonUtil.toJson(wraper.district)));
                sticker.put("data", data);
                stickers.put(sticker);
            }
            // The array is written only after the loop, and the key was removed above, so one
            // JSONException drops the whole list.
            mDataJsonObject.put("stickers", stickers);
        } catch (JSONException e) {
            LogUtil.logError(e);
        }
    }

    /**
     * 背景:[img/photo/video]
     */
    public void updateBackGround(){
        int screenSize = SplitBodySingleManager.INS.mScreenSize;
        // mScreenSize 1 selects the 9:16 variants; any other value selects 16:9.
        boolean p = (screenSize == 1);
        JSONObject background = new JSONObject();
        SplitBodyBackgroundBean bgTemplate = SplitBodySingleManager.INS.mBGTemplate;
        // Three sources in priority order: a background template, then a chosen photo or video,
        // then only the default config for the orientation.
        if (bgTemplate != null) {
            String configPath = "";
            if (p) {
                if (bgTemplate.config_9_16 != null) {
                    configPath = bgTemplate.config_9_16.config_path;
                }
            } else {
                if (bgTemplate.config_16_9 != null) {
                    configPath = bgTemplate.config_16_9.config_path;
                }
            }
            // An empty configPath only raises a toast when stats are enabled; the read still goes
            // ahead with that path.
            if (TextUtils.isEmpty(configPath) && AppConfig.enableStats) {
                ToastUtils2.showShortToast("updateBackGround configPath is null");
            }
            String json_file = FilePathUtil.resolvePath(configPath).replace(".gz", "");
            String json = FileIOUtils.readFile2String(new File(json_file));
            // The key is not removed first, so an empty template config leaves any earlier
            // background value in place.
            if (ValidationUtils.isStringNotEmpty(json)) {
                try {
                    background.put("json_conf", new JSONObject(json));
                    mDataJsonObject.put("background", background);
                } catch (JSONException e) {
                    LogUtil.logError(e);
                }
            }
        } else {
            MediaInfo mBGMediaInfo = SplitBodySingleManager.INS.mBGMediaInfo;
            if(mBGMediaInfo != null) {
                JSONObject bg = new JSONObject();
                try {
                    MediaInfo bgInfo = SplitBodySingleManager.INS.mBGMediaInfo;
                    boolean bgIsPhoto = "type_photo".equals(bgInfo.type);
                    String imgPath = null;
                    bg.put("type", bgIsPhoto ? "photo" : "video");
                    if (bgIsPhoto) {
                        // A non-empty imageTempPath is preferred over imagePath.
                        if (ValidationUtils.isStringNotEmpty(SplitBodySingleManager.INS.mBGMediaInfo.imageTempPath)) {
                            imgPath = SplitBodySingleManager.INS.mBGMediaInfo.imageTempPath;
                        } else {
                            imgPath = SplitBodySingleManager.INS.mBGMediaInfo.imagePath;
                        }

                        LogUtil.logDebug(TAG,"imagePath = " + imgPath);
                    }
                    bg.put("path", bgIsPhoto ? imgPath : SplitBodySingleManager.INS.mBGMediaInfo.videoPath);
                    bg.put("rotate", 0);

                    // Only videos carry a clip range; photos get just type, path and rotate.
                    if (!bgIsPhoto) {// 时间片段
                        bg.put("start", SplitBodySingleManager.INS.mBGMediaInfo.videoClipStart);
                        bg.put("end", SplitBodySingleManager.INS.mBGMediaInfo.videoClipEnd);
                        LogUtil.logDebug(TAG, "bg video start = " +  SplitBodySingleManager.INS.mBGMediaInfo.videoClipStart
                                + " end = " + SplitBodySingleManager.INS.mBGMediaInfo.videoClipEnd);
                    }

                    // rect is preferred and imageRect is the fallback; with neither set, no rect
                    // key is written.
                    if (bgInfo.rect != null) {
                        LogUtil.logDebug(TAG, JsonUtil.toJson(bgInfo.rect));
                        bg.put("rect", new JSONObject(JsonUtil.toJson(bgInfo.rect)));
                    } else if (bgInfo.imageRect != null) {
                        bg.put("rect", new JSONObject(JsonUtil.toJson(bgInfo.imageRect)));
                    }

                    background.put("data", bg);

                    String bgDefaultJsonName = p ? "local/matting_default_background_9_16.json" :
                            "local/matting_default_background_16_9.json";
                    // These defaults are read from AppConfig.externalDir directly, not through
                    // FilePathUtil.resolvePath as the template configs are.
                    String json_file = AppConfig.externalDir + bgDefaultJsonName;
                    String json = FileIOUtils.readFile2String(new File(json_file));
                    if (ValidationUtils.isStringNotEmpty(json)) {
                        background.put("json_conf", new JSONObject(json));
                    }
                    // The background is written even if the default config is missing, so the data
                    // part alone still reaches the result.
                    mDataJsonObject.put("background", background);
                } catch (JSONException e) {
                    LogUtil.logError(e);
                }
            }else{
                String bgDefaultJsonName = p ? "local/matting_default_background_9_16.json" :
                        "local/matting_default_background_16_9.json";
                String json_file = AppConfig.externalDir + bgDefaultJsonName;
                String json = FileIOUtils.readFile2String(new File(json_file));
                if (ValidationUtils.isStringNotEmpty(json)) {
                    try {
                        background.put("json_conf", new JSONObject(json));
                        mDataJsonObject.put("background", background);
                    } catch (JSONException e) {
                        LogUtil.logError(e);
                    }
                }
            }
        }

    }

    /**
     * 录音列表
     */
    public void updateRecordList(){
        List<RecordBean> mRecordList = SplitBodySingleManager.INS.mRecordBeanList;
        // An empty or null list returns without touching records or record_volume.
        if (!ValidationUtils.isCollectionNotEmpty(mRecordList)) return;
        // All exceptions here are swallowed without logging, so a failure partway keeps whatever
        // was put before the failing call.
        try {
            JSONArray recArr = new JSONArray();
            try {
                for(RecordBean bean: mRecordList) {
                    JSONObject rec = new JSONObject();
                    rec.put("path", bean.path);
                    rec.put("start", bean.startTime);
                    rec.put("end", bean.endTime);
                    recArr.put(rec);
                }
                mDataJsonObject.put("records", recArr);
                // record_volume
                SplitBodySingleManager instance = SplitBodySingleManager.INS;
                if(ValidationUtils.isCollectionNotEmpty(instance.mRecordBeanList)) {
                    // A record volume of exactly 0 is replaced by 0.5 in the singleton whenever
                    // records exist, so the change also carries into later builds.
                    if (instance.mRecordVolume == 0) {
                        instance.mRecordVolume = 0.5f;
                    }
                }
                mDataJsonObject.put("record_volume", instance.mRecordVolume);
            } catch (JSONException e) {
            }
        }catch (Exception e){
        }
    }

    public void updateSegment(){
        // No segment is written without a body photo path, and this check comes before any use of
        // mBodyMediaInfo.
        if (!ValidationUtils.isStringNotEmpty(SplitBodySingleManager.INS.mBodyPhotoPath)) return;
        JSONArray segments = new JSONArray();
        try {
            JSONObject segment = new JSONObject();
            JSONObject districtObj = null;
            // When no wrapper is chosen, the first copy (or null) is stored into the singleton, so
            // the choice persists across later builds.
            if (SplitBodySingleManager.INS.mBodyStickerWraper == null) {
                List<SplitBodySingleManager.StickerWraper> mCopyBodyList = SplitBodySingleManager.INS.mCopyBodyList;
                SplitBodySingleManager.StickerWraper wraper = null;
                if(!CollectionUtils.isEmpty(mCopyBodyList)){
                    wraper = mCopyBodyList.get(0);
                }
                SplitBodySingleManager.INS.mBodyStickerWraper = wraper;
            }
            SplitBodySingleManager.StickerWraper wraper = SplitBodySingleManager.INS.mBodyStickerWraper;
            if (wraper != null && wraper.district != null) {
                districtObj = new JSONObject(JsonUtil.toJson(SplitBodySingleManager.INS.mBodyStickerWraper.district));
            }
            // Without a usable wrapper district, a freshly constructed District is serialized as
            // the default.
            if (districtObj == null) {
                SplitBodyUserData.District district = new SplitBodyUserData.District();
                districtObj = new JSONObject(JsonUtil.toJson(district));
            }
            segment.put("district", districtObj);

            // Every copy is also listed under districts, including the one already used above.
            if(ValidationUtils.isCollectionNotEmpty(SplitBodySingleManager.INS.mCopyBodyList)) {
                JSONArray districtsArray = new JSONArray();
                for (SplitBodySingleManager.StickerWraper temp: SplitBodySingleManager.INS.mCopyBodyList) {
                    JSONObject districtTempObj = new JSONObject(JsonUtil.toJson(temp.district));
                    districtsArray.put(districtTempObj);
                }
                segment.put("districts", districtsArray);
            }


            // mBodyMediaInfo and its type must be non-null here, because only JSONException is
            // caught.
            if(SplitBodySingleManager.INS.mBodyMediaInfo.type.equals("type_video")) {
                segment.put("type", "video");
                segment.put("path", SplitBodySingleManager.INS.mBodyMediaInfo.videoPath);
                segment.put("start", SplitBodySingleManager.INS.mBodyMediaInfo.videoClipStart);
                segment.put("end", SplitBodySingleManager.INS.mBodyMediaInfo.videoClipEnd);
                // For a video the body photo path goes to logo_path, while for a photo it is the
                // segment path itself.
                segment.put("logo_path", SplitBodySingleManager.INS.mBodyPhotoPath);
                segment.put("volume", SplitBodySingleManager.INS.mSegmentVolume);
                segment.put("bg_volume", SplitBodySingleManager.INS.mBgVolume);
            } else {
                segment.put("type", "photo");
                segment.put("path", SplitBodySingleManager.INS.mBodyPhotoPath);
                segment.put("volume", SplitBodySingleManager.INS.mSegmentVolume);
                segment.put("bg_volume", SplitBodySingleManager.INS.mBgVolume);
            }
            // The segments array always holds exactly one entry.
            segments.put(segment);
            mDataJsonObject.put("segments", segments);
        } catch (JSONException e) {
            LogUtil.logError(e);
        }
    }
}
