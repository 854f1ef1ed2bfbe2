/*
 * Turns the split-body editing state held in SplitBodySingleManager.INS into a SplitBodyUserData
 * payload and wraps it in a SplitBodyAskBean. createAskBean calls buildUserData, which makes a new
 * userData and then fills audio, the body segment, the background, stickers and recordings in that
 * order. Each fill step reads the shared singleton and writes into userData. Every fill method
 * dereferences userData, so each must run after buildUserData has assigned it. Several steps hash
 * files and probe media for etags, sizes, bit rates and durations, and some write the computed MD5
 * back onto the source beans.
 */
package cn.galvivo.modules.split_body.manager;

import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.RecordBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudAudioInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudConfInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudMVInfo;
import cn.galvivo.modules.short_film.bean.local.LocalAudioJSONBean;
import cn.galvivo.modules.split_body.bean.SplitBodyAskBean;
import cn.galvivo.modules.split_body.bean.SplitBodyBackgroundBean;
import cn.galvivo.modules.split_body.bean.SplitBodyUserData;
import cn.galvivo.renderer.VideoReader;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.draft.MediaProbe;
import app.splitbody.SplitBodyConstUtil;

public class SplitBodyUploadManager {
    /**
     * Created lazily on the first getInstance call; being public and non-final, it can also be
     * assigned directly.
     */
    public static SplitBodyUploadManager instance;
    /**
     * Replaced by each buildUserData call and null until the first one; every fill method writes
     * into whatever object is held here.
     */
    public SplitBodyUserData userData;
    /**
     * Holds the bean from the latest createAskBean call.
     */
    public SplitBodyAskBean askBean;

    public static SplitBodyUploadManager getInstance () {
        if (instance == null) {
            instance = new SplitBodyUploadManager();
        }
        return instance;
    }

    /**
     * Leaves userData.audios as a non-null, empty list. mv is reset only when a list already
     * existed; when audios was null, mv keeps its value.
     */
    public final void clearAudios () {
        if (userData.audios == null) {
            userData.audios = new ArrayList<>();
        } else {
            userData.audios.clear();
            userData.mv = null;
        }
    }

    public final void fillLocalAudios () {
        List<LocalAudioJSONBean> audioBeanList = SplitBodySingleManager.INS.mAudioBeanList;
        // An empty or missing local list returns before clearAudios, so the earlier audios and mv
        // are left as they are.
        if (!ValidationUtils.isCollectionNotEmpty(audioBeanList)) {
            return;
        }

        // Also resets mv when a list exists; the cleared list is then replaced by the new one at
        // the end.
        clearAudios();

        List<CloudAudioInfo> audios = new ArrayList<>();
        for (int i = 0; i < audioBeanList.size(); i++) {
            LocalAudioJSONBean audioBean = audioBeanList.get(i);

            // The resolved path is used for hashing, the file size and the bit-rate probe,
            // whichever type the entry ends up with.
            String path = FilePathUtil.resolvePath(audioBean.path);
            File file = new File(path);

            CloudAudioInfo audio = new CloudAudioInfo();
            audio.id = audioBean.id;

            audio.etag = audioBean.etag;
            // A stored etag wins; only when it is empty is the MD5 of the file computed.
            if (ValidationUtils.isStringEmpty(audio.etag)) {
                audio.etag = FileMd5Util.getFileMd5(path);
            }

            // The bundled default track is always sent as cloud audio. The flag is changed on the
            // shared source bean, so it stays false after this call.
            if(audioBean.path.contains("local/default_audio.m4a")) {
                audioBean.local = false;
            }
            if (audioBean.local) {
                audio.local = true;
                audio.type = "local";
                audio.path = FilePathUtil.resolvePath(audioBean.path);
            } else {
                audio.local = false;
                audio.type = "cloud";
                audio.path = FilePathUtil.stripBasePrefix(audioBean.path);
            }

            audio.start = audioBean.start;
            audio.end = audioBean.end;
            audio.duration = audioBean.duration;
            audio.offset = audioBean.offset;
            // file_size is in bytes and size in KiB as a float, e.g. 3072 bytes gives 3.0.
            audio.file_size = file.length();
            audio.size = audio.file_size / 1024.0f;

            audio.bit_rate = MediaProbe.getVideoBitrate(path);

            audio.artist = audioBean.artist;
            audio.faved = audioBean.faved;
            audio.material_id = audioBean.material_id;
            audio.artist_id = audioBean.artist_id;
            audio.artist_icon = audioBean.artist_icon;

            audios.add(audio);
        }
        userData.audios = audios;
    }

    public final void prepareAudios() {
        SplitBodySingleManager instance = SplitBodySingleManager.INS;
        // Local audio takes precedence: with both a local list and MV music set, only the local
        // list is used. With neither, nothing is written and audios keeps its current value.
        if (ValidationUtils.isCollectionNotEmpty(instance.mAudioBeanList)
                || instance.mvMusicBean != null) {
            if(ValidationUtils.isCollectionNotEmpty(instance.mAudioBeanList))
                fillLocalAudios();
            else {
                fillMvMusic();
            }
        }
    }

    /**
     * Picks one of three background sources in order: the chosen template, the user's own photo or
     * video, then the built-in default.
     */
    public final void fillBackground () {
        SplitBodySingleManager manager = SplitBodySingleManager.INS;

        SplitBodyBackgroundBean bgTemplate = manager.mBGTemplate;
        if (bgTemplate != null) {
            SplitBodyUserData.Background background = new SplitBodyUserData.Background();

            // A screen size of 2 selects the 16:9 config; any other value, or a missing 16:9
            // config, falls back to 9:16. If the bean has neither config, conf stays null.
            boolean is16_9 = manager.mScreenSize == 2;

            if (is16_9 && bgTemplate.config_16_9 != null) {
                background.conf = new CloudConfInfo();
                background.conf.path = bgTemplate.config_16_9.config_path;
                background.conf.etag = bgTemplate.config_16_9.config_etag;
                background.conf.cloud_code = bgTemplate.config_16_9.cloud_code;
            } else if (bgTemplate.config_9_16 != null) {
                background.conf = new CloudConfInfo();
                background.conf.path = bgTemplate.config_9_16.config_path;
                background.conf.etag = bgTemplate.config_9_16.config_etag;
                background.conf.cloud_code = bgTemplate.config_9_16.cloud_code;
            }
            // Assigned even when conf is null, which keeps the default fallback below from
            // running.
            userData.background = background;

        } else
            if (manager.mBGMediaInfo != null){
                SplitBodyUserData.Background background = new SplitBodyUserData.Background();
                MediaInfo mediaInfo = manager.mBGMediaInfo;
                background.data = new SplitBodyUserData.BGData();
                // Any type other than the photo type is handled as video.
                boolean isPhoto = mediaInfo.type.equals("type_photo");
                if (isPhoto) {
                    // The MD5 is recomputed on every call and written back onto the shared media
                    // info.
                    mediaInfo.imageTempEtag = FileMd5Util.getFileMd5(mediaInfo.imageTempPath);
                    background.data.path = mediaInfo.imageTempPath;
                    background.data.etag = mediaInfo.imageTempEtag;
                } else {
                    mediaInfo.md5 = FileMd5Util.getFileMd5(mediaInfo.videoPath);
                    background.data.path = mediaInfo.videoPath;
                    background.data.etag = mediaInfo.md5;
                        }


                if (!isPhoto) {
                    background.data.type = "video";
                    String path = mediaInfo.videoPath;
                    VideoReader reader = new VideoReader(path, false);
                    background.data.start = mediaInfo.videoClipStart;
                    // A clip end at or before the start means no end was chosen, so -1 is sent,
                    // e.g. start 2000 and end 0 give -1.
                    if (mediaInfo.videoClipEnd > mediaInfo.videoClipStart) {
                        background.data.end = mediaInfo.videoClipEnd;
                    } else {
                        background.data.end = -1;
                    }
                    background.data.length = (float) reader.getDuration();
                    // Degrees become quarter turns by integer division, e.g. 270 gives 3.
                    background.data.rotate = mediaInfo.viewRotateDegree / 90;
                    background.data.bit_rate = reader.getBitRate();
                    // Rounded to a whole frame rate, e.g. 29.97 gives 30.
                    background.data.frame_rate = (int) Math.round(reader.getSourceFrameRate());
                    background.data.width_pixel = reader.getVideoWidth();
                    background.data.height_pixel = reader.getVideoHeight();
                    File file = new File(path);
                    // Integer division gives whole KiB, e.g. 1500 bytes gives 1, while file_size
                    // keeps the exact byte count.
                    background.data.size = file.length() / 1024;
                    background.data.file_size = file.length();
                    // Closes the reader once all its metadata has been read.
                    reader.close();
                } else {
                    background.data.type = "photo";
                    background.data.rotate = 0;
                }
                background.data.rect = mediaInfo.rect;
                boolean is16_9 = manager.mScreenSize == 2;
                // A user background still takes its layout config from the default template.
                SplitBodyBackgroundBean bgBean = SplitBodyConstUtil.createDefaultBackground();
                if (is16_9 && bgBean.config_16_9 != null) {
                    background.conf = new CloudConfInfo();
                    background.conf.path = bgBean.config_16_9.config_path;
                    background.conf.etag = bgBean.config_16_9.config_etag;
                    background.conf.cloud_code = bgBean.config_16_9.cloud_code;
                } else if (bgBean.config_9_16 != null) {
                    background.conf = new CloudConfInfo();
                    background.conf.path = bgBean.config_9_16.config_path;
                    background.conf.etag = bgBean.config_9_16.config_etag;
                    background.conf.cloud_code = bgBean.config_9_16.cloud_code;
                }
                userData.background = background;
            }
            // Both branches above assign a background, so this applies only when neither a
            // template nor user media was set and background is still null; then the default
            // config alone is sent.
            if(userData.background == null){
                SplitBodyUserData.Background background = new SplitBodyUserData.Background();
                boolean is16_9 = manager.mScreenSize == 2;
                SplitBodyBackgroundBean bgBean = SplitBodyConstUtil.createDefaultBackground();
                if (is16_9 && bgBean.config_16_9 != null) {
                    background.conf = new CloudConfInfo();
                    background.conf.path = bgBean.config_16_9.config_path;
                    background.conf.etag = bgBean.config_16_9.config_etag;
                    background.conf.cloud_code = bgBean.config_16_9.cloud_code;
                } else if (bgBean.config_9_16 != null) {
                    background.conf = new CloudConfInfo();
                    background.conf.path = bgBean.config_9_16.config_path;
                    background.conf.etag = bgBean.config_9_16.config_etag;
                    background.conf.cloud_code = bgBean.config_9_16.cloud_code;
                }
                userData.background = background;
            }
    }

    public final void fillMvMusic() {
        // Without MV music nothing changes, and audios and mv keep their values.
        if (SplitBodySingleManager.INS.mvMusicBean == null) {
            return;
        }
        // Makes sure audios is a list before the add below.
        clearAudios();

        MusicNetBeanResponse.MusicBean musicBean = SplitBodySingleManager.INS.mvMusicBean;

        CloudAudioInfo audioInfo = new CloudAudioInfo();
        audioInfo.local = false;
        audioInfo.id = musicBean.id;
        audioInfo.start = musicBean.start;
        audioInfo.end = musicBean.end;
        // MV music is always sent as cloud audio, with the base prefix taken off its path.
        audioInfo.path = FilePathUtil.stripBasePrefix(musicBean.audio_path);

        audioInfo.etag = musicBean.audio_etag;
        if (ValidationUtils.isStringEmpty(audioInfo.etag)) {
            // When the music has no etag, the MD5 is taken over the resolved path.
            audioInfo.etag = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(musicBean.audio_path));
        }

        audioInfo.duration = musicBean.duration;
        audioInfo.offset = musicBean.offset;
        // The stripped path is resolved again for probing the bit rate.
        audioInfo.bit_rate = MediaProbe.getVideoBitrate(FilePathUtil.resolvePath(audioInfo.path));

        // KRC lyrics take priority over LRC; with neither, lyrics_path is an empty string and
        // lyrics_type is left unset.
        if (musicBean.krc_path != null) {
            audioInfo.lyrics_path = musicBean.krc_path;
            audioInfo.lyrics_type = "krc";
        } else if (musicBean.lrc_path != null) {
            audioInfo.lyrics_path = musicBean.lrc_path;
            audioInfo.lyrics_type = "lrc";
        } else {
            audioInfo.lyrics_path = "";
        }
        // The raw lyric and word-split fields are copied as they are, whichever format was picked
        // above.
        audioInfo.krc_path = musicBean.krc_path;
        audioInfo.lrc_jieba_path = musicBean.lrc_jieba_path;
        audioInfo.lrc_jieba_url = musicBean.lrc_jieba_url;
        audioInfo.krc_jieba_path = musicBean.krc_jieba_path;
        audioInfo.krc_jieba_url = musicBean.krc_jieba_url;
        audioInfo.font = SplitBodySingleManager.INS.mvMusicBean.fontInfo;
        audioInfo.color = SplitBodySingleManager.INS.mvMusicBean.colorInfo;

        // The list ends up holding exactly this one track.
        userData.audios.clear();
        userData.audios.add(audioInfo);

        // mv is set only when MV config data exists; otherwise it keeps the value left by
        // clearAudios.
        if (SplitBodySingleManager.INS.mv_data != null) {
            userData.mv = new CloudMVInfo();
            // The config path is sent with a gz suffix added by FilePathUtil.
            userData.mv.path = FilePathUtil.appendGzSuffix(SplitBodySingleManager.INS.mv_data.config_path);
            userData.mv.etag = SplitBodySingleManager.INS.mv_data.config_etag;
            userData.mv.cloud_code = SplitBodySingleManager.INS.mv_data.cloud_code;
        }
    }

    public final void fillRecords () {
        // With no recordings, records is left untouched rather than set to an empty list.
        if (ValidationUtils.isCollectionNotEmpty(SplitBodySingleManager.INS.mRecordBeanList)) {
            userData.records = new ArrayList<>();
            for (int i = 0; i < SplitBodySingleManager.INS.mRecordBeanList.size(); i++) {
                RecordBean recordBean = SplitBodySingleManager.INS.mRecordBeanList.get(i);
                File file = new File(recordBean.path);
                // The etag is always recomputed from the file and written back onto the record
                // bean.
                recordBean.etag = FileMd5Util.getFileMd5(recordBean.path);
                CloudAudioInfo record = new CloudAudioInfo();
                record.local = true;
                record.type = "local";
                record.etag = recordBean.etag;
                record.path = recordBean.path;
                record.file_size = file.length();
                record.size = record.file_size / 1024.0f;
                record.start = recordBean.startTime;
                record.end = recordBean.endTime;
                // Probed milliseconds become seconds, e.g. 4500 gives 4.5; length copies the same
                // value.
                record.duration = MediaProbe.getVideoDurationMs(recordBean.path) / 1000.0f;
                record.length = record.duration;
                // Bit rate is probed only for a positive duration, so a recording that could not
                // be read keeps the default bit rate.
                if (record.length > 0) {
                    record.bit_rate = MediaProbe.getVideoBitrate(recordBean.path);
                }
                userData.records.add(record);
            }
        }
    }

    /**
     * 设置分段的视频
     * */
    public final void createSegment() {
        // Builds one body segment from the main body media and appends it to segments; nothing is
        // added when no body media is set.
        LogUtil.log("SplitBodyVideoCloudCreateManager", "createSegment");
        SplitBodySingleManager manager = SplitBodySingleManager.INS;
        if(manager.mBodyMediaInfo == null){
            return;
        }
        SplitBodyUserData.Segment segment = new SplitBodyUserData.Segment();
        // district comes from the main body sticker, districts from each copy in list order.
        if (manager.mBodyStickerWraper != null) {
            segment.district = manager.mBodyStickerWraper.district;
        }
        if (ValidationUtils.isCollectionNotEmpty(manager.mCopyBodyList)) {
            segment.districts = new LinkedList<>();
            for (SplitBodySingleManager.StickerWraper sticker : manager.mCopyBodyList) {
                segment.districts.add(sticker.district);
            }
        }

        // A photo segment takes its file from mBodyPhotoPath, not from the media info, and its MD5
        // is stored on the manager.
        segment.type = "type_photo".equals(manager.mBodyMediaInfo.type) ? "photo" : "video";
        if ("photo".equals(segment.type)) {
            manager.mBodyPhotoEtag = FileMd5Util.getFileMd5(manager.mBodyPhotoPath);
            segment.path = manager.mBodyPhotoPath;
            segment.etag = manager.mBodyPhotoEtag;
        } else {
            manager.mBodyMediaInfo.md5 = FileMd5Util.getFileMd5(manager.mBodyMediaInfo.videoPath);
            segment.path = manager.mBodyMediaInfo.videoPath;
            segment.etag = manager.mBodyMediaInfo.md5;
        }
        segment.volume = manager.mSegmentVolume;
        segment.bg_volume = manager.mBgVolume;

        if ("video".equals(segment.type)) {
            String path = manager.mBodyMediaInfo.videoPath;
            VideoReader reader = new VideoReader(path, false);

            // Always the clip start here, since this branch only runs for video.
            segment.start = "video".equals(segment.type) ? manager.mBodyMediaInfo.videoClipStart : 0;
            if (manager.mBodyMediaInfo.videoClipEnd > manager.mBodyMediaInfo.videoClipStart) {
                segment.end = manager.mBodyMediaInfo.videoClipEnd;
            } else {
                segment.end = -1;
            }
            segment.length = (float) reader.getDuration();
            segment.rotate = manager.mBodyMediaInfo.viewRotateDegree / 90;
            segment.bit_rate = reader.getBitRate();
            segment.frame_rate = (int) Math.round(reader.getSourceFrameRate());
            segment.width_pixel = reader.getVideoWidth();
            segment.height_pixel = reader.getVideoHeight();
            File file = new File(path);
            segment.size = file.length() / 1024;
            segment.file_size = file.length();
            // logo_size is 0 when the logo file is missing and stays unset when no logo path is
            // given.
            if (ValidationUtils.isStringNotEmpty(manager.mBodyMediaInfo.logoPath)) {
                File logoFile = new File(manager.mBodyMediaInfo.logoPath);
                segment.logo_size = logoFile.exists() ? logoFile.length() : 0L;
            }
            reader.close();
        } else {
            File file = new File(segment.path);
            segment.size = file.length() / 1024;
            segment.file_size = file.length();
            segment.rotate = 0;
        }

        // Created when missing; a second call on the same userData appends another segment.
        if (userData.segments == null) {
            userData.segments = new ArrayList<>();
        }

        userData.segments.add(segment);
    }

    public final void fillStickers() {
        SplitBodySingleManager manager = SplitBodySingleManager.INS;
        // A missing sticker list sets stickers to null; an empty list gives an empty one.
        if (manager.mStickerWraperList == null) {
            userData.stickers = null;
            return;
        }

        if (userData.stickers != null) {
            userData.stickers.clear();
        } else {
            userData.stickers = new LinkedList<>();
        }

        for (SplitBodySingleManager.StickerWraper stickerWraper : manager.mStickerWraperList) {
            SplitBodyUserData.Sticker sticker = new SplitBodyUserData.Sticker();
            sticker.data = new SplitBodyUserData.StickerData();
            sticker.data.district = stickerWraper.district;
            // Each sticker spans the whole video: start 0, end -1.
            sticker.data.start = 0;
            sticker.data.end = -1;

            sticker.conf = new CloudConfInfo();
            // The config path goes out with the base prefix stripped, like cloud audio.
            sticker.conf.path = FilePathUtil.stripBasePrefix(stickerWraper.stickerBean.config_path);
            sticker.conf.etag = stickerWraper.stickerBean.config_etag;
            sticker.conf.cloud_code = stickerWraper.stickerBean.cloud_code;

            userData.stickers.add(sticker);
        }
    }

    public SplitBodyAskBean createAskBean() {
        // Every call rebuilds userData from the singleton's current state, replacing the earlier
        // result.
        userData = buildUserData();

        askBean = new SplitBodyAskBean();
        // The duration is cut to an int, e.g. 15.9 gives 15.
        askBean.mp4_duration = (int) SplitBodySingleManager.INS.mDuration;
        askBean.hd = SplitBodySingleManager.INS.mHd;
        askBean.user_data = userData;

        return askBean;
    }

    /**
     * Returns the data from the last build, or null before any build.
     */
    public SplitBodyUserData getUserData () {
        return userData;
    }

    public final SplitBodyUserData buildUserData() {
        // A new object per build, assigned before the fill calls because each of them writes into
        // it.
        userData = new SplitBodyUserData();
        SplitBodySingleManager manager = SplitBodySingleManager.INS;
        userData.record_volume =  manager.mRecordVolume;
        userData.video_volume =  manager.mVideoVolume;
        //是否是保持原音
        userData.original_sound = manager.mOpenOriginalSound;
        //填充音频
        prepareAudios();
        //填充视频片段
        createSegment();
        //填充背景
        fillBackground();
        //填充贴纸
        fillStickers();
        //填充录音
        fillRecords();

        // The returned object is the same one kept in the userData field.
        return userData;
    }

}
