/*
 * Turns the editing session held in the MediaSingleInstance singleton into two outputs: an export
 * JSON for rendering, and a SourceUploadRequest filled from a CloudAskRequest. buildExportJson
 * reads the selected media, the audio mode, the recordings and the volume fields from the
 * singleton. When recordings exist, it also writes default volumes back into the singleton.
 * buildUploadRequest matches etag keys in the caller's maps against the segment, audio and record
 * entries of cloudAskRequest.user_data. It edits those entries in place, and the returned request
 * holds the same user_data reference. Both methods expect the singleton to be populated first.
 */
package app.draft;

import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.album_new.model.bean.CloudAskRequest;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.MusicBean;
import cn.galvivo.modules.album_new.model.bean.RecordBean;
import cn.galvivo.modules.album_new.model.bean.SourceUploadRequest;
import cn.galvivo.modules.album_new.model.bean.VideoInfo;
import cn.galvivo.modules.short_film.bean.TextFontBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudAudioInfo;
import cn.galvivo.ormlite.bean.VideoSrcUploadRequest;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.JsonFileUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.HashUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import app.util2.JsonUtils;
import app.media3.ResourcePaths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导出请求构建器 — 负责将编辑会话状态序列化为 JSON 导出数据。
 * <p>
 * 从 {@link MediaSingleInstance} 中提取媒体片段列表、音乐列表、
 * 录音列表等音视频数据构建 JSON，并填充源文件上传请求。
 */
public class ExportRequestBuilder {

    // =====================================================================
    //                              导出 JSON 构建
    // =====================================================================

    /**
     * 构建完整的导出数据 JSON 对象。
     * <p>
     * 仅当 {@code selectMediaList} 非空时才生成。JSON 结构包含：
     * <ul>
     *   <li>{@code segments} — 媒体片段列表（文字/图片/视频）</li>
     *   <li>{@code header} — 标题文字</li>
     *   <li>{@code tail} — 尾巴（作者信息）</li>
     *   <li>{@code audios} — 音频列表（MV 单曲模式 / 多曲目模式）</li>
     *   <li>{@code records} — 录音列表</li>
     *   <li>{@code record_volume} — 录音音量</li>
     *   <li>{@code video_volume} — 视频音量</li>
     *   <li>{@code original_sound} — 原声开关</li>
     * </ul>
     *
     * @return 导出 JSON 对象；{@code selectMediaList} 为空或构建失败时返回 null
     */
    public static JSONObject buildExportJson() {
        // If the selection has no items, the method returns null before any JSON is built. A
        // JSONException also yields null, so callers cannot tell the two cases apart.
        List<MediaInfo> mediaList = MediaSingleInstance.INSTANCE.selectMediaList;
        if (!ValidationUtils.isCollectionNotEmpty(mediaList)) {
            return null;
        }
        try {
            JSONObject data = new JSONObject();
            JSONArray segments = new JSONArray();

            // Each MediaInfo becomes at most one segment. A type other than the three literals
            // produces no entry, and the type must be non-null because equals is called on it.
            for (MediaInfo info : mediaList) {
                JSONObject obj = new JSONObject();
                if (info.type.equals("type_text")) {
                    obj.put("type", "text_page");
                    // The text key is written only for non-empty text, so an empty subtitle leaves
                    // the key absent rather than set to "".
                    if (info.subText != null && !info.subText.equals("")) {
                        obj.put("text", info.subText);
                    }
                    segments.put(obj);
                } else if (info.type.equals("type_photo")) {
                    obj.put("type", "photo");
                    if (info.subText != null && !info.subText.equals("")) {
                        obj.put("text", info.subText);
                    }
                    // A cropped image path wins over the temp path when it is non-empty.
                    String photo_path = ValidationUtils.isStringNotEmpty(info.imageCropPath) ? info.imageCropPath : info.imageTempPath;
                    obj.put("path", photo_path);
                    segments.put(obj);
                } else if (info.type.equals("type_video")) {
                    obj.put("type", "video");
                    if (info.subText != null && !info.subText.equals("")) {
                        obj.put("text", info.subText);
                    }
                    // The temp video path wins over the source video path when it is non-empty.
                    if (ValidationUtils.isStringNotEmpty(info.videoTempPath)) {
                        obj.put("path", info.videoTempPath);
                    } else {
                        obj.put("path", info.videoPath);
                    }
                    // Clip range and rotations are written only for uncropped videos. Degrees
                    // divided by 90 give quarter turns, so 270 becomes 3.
                    if (!info.videoCrop) {
                        obj.put("start", info.videoClipStart);
                        obj.put("end", info.videoClipEnd);
                        obj.put("rotate", info.viewRotateDegree / 90);
                        obj.put("videodegree", info.videoDegree / 90);
                    }
                    // The top key is written only for 0 or more, so -1 and below stand for unset.
                    if (info.videoTop > -1) {
                        obj.put("top", info.videoTop);
                    }
                    segments.put(obj);
                }
            }

            data.put("segments", segments);

            // 尾巴
            String userName = "";
            // With a user, the name gets an "@" prefix and then the fixed prefix; with no user or
            // an empty name, the tail is the fixed prefix alone.
            if (ServerHandler.getCurrentUser() != null) {
                userName = ServerHandler.getCurrentUser().getName();
            }
            if (ValidationUtils.isStringNotEmpty(userName)) {
                userName = "@" + userName;
            }
            userName = "彩视" + userName;
            JSONObject jobjTrail = new JSONObject();
            jobjTrail.put("author", userName);
            JSONObject jobjHeader = new JSONObject();
            // An empty studioTitle falls back to a fixed default header text.
            String inputTitle = MediaSingleInstance.INSTANCE.studioTitle;
            if (!ValidationUtils.isStringNotEmpty(inputTitle)) {
                inputTitle = "我的彩视音乐相册";
            }
            jobjHeader.put("text", inputTitle);
            data.put("header", jobjHeader);
            data.put("tail", jobjTrail);

            // 音频
            JSONArray jarrAudios = new JSONArray();
            // The isMvMusic flag chooses the audio mode. MV mode emits at most one entry from
            // mvMusicBean and ignores musicBeanList completely, even when it is populated.
            if (MediaSingleInstance.INSTANCE.isMvMusic) {
                if (MediaSingleInstance.INSTANCE.mvMusicBean != null) {
                    JSONObject jobjAudio = new JSONObject();
                    MusicNetBeanResponse.MusicBean musicBeanObj = MediaSingleInstance.INSTANCE.mvMusicBean;
                    // The larger of end and duration is scaled by 1000, so end 30 with duration 25
                    // gives 30000.0.
                    jobjAudio.put("duration", Math.max(musicBeanObj.end, musicBeanObj.duration) * 1000.0f);
                    String musicPath = FilePathUtil.resolvePath(musicBeanObj.audio_path);
                    // isOk starts as "the audio file exists" and gates the single add at the end
                    // of this branch.
                    boolean isOk = new File(musicPath).exists();
                    jobjAudio.put("path", musicPath);

                    String lyricPath = null;
                    // krc lyrics take priority over lrc. A jieba companion path is added only when
                    // its own file exists.
                    if (new File(FilePathUtil.resolvePath(musicBeanObj.krc_path)).exists()) {
                        jobjAudio.put("lyrics_type", "krc");
                        lyricPath = FilePathUtil.resolvePath(musicBeanObj.krc_path);
                        jobjAudio.put("lyrics_path", lyricPath);
                        String musicFzjb = FilePathUtil.resolvePath(musicBeanObj.krc_jieba_path);
                        if (new File(musicFzjb).exists()) {
                            jobjAudio.put("krc_jieba_path", musicFzjb);
                        }
                    } else if (new File(FilePathUtil.resolvePath(musicBeanObj.lrc_path)).exists()) {
                        jobjAudio.put("lyrics_type", "lrc");
                        lyricPath = FilePathUtil.resolvePath(musicBeanObj.lrc_path);
                        jobjAudio.put("lyrics_path", lyricPath);
                        String musicFzjb = FilePathUtil.resolvePath(musicBeanObj.lrc_jieba_path);
                        if (new File(musicFzjb).exists()) {
                            jobjAudio.put("lrc_jieba_path", musicFzjb);
                        }
                    } else {
                        // When neither lyric file exists, the whole MV audio entry is dropped,
                        // even if the audio file is present.
                        isOk = false;
                    }

                    // The stored offset is written with its sign flipped.
                    jobjAudio.put("offset", -MediaSingleInstance.INSTANCE.mvMusicBean.offset);

                    // font
                    TextFontBean.Font font = MediaSingleInstance.INSTANCE.mvMusicBean.fontInfo;
                    if (font != null && font.config_path != null) {
                        // Every ".gz" in the config path is removed before reading. A null result
                        // leaves the font key out.
                        JSONObject jsonObject = JsonFileUtil.readJsonFile(FilePathUtil.resolvePath(font.config_path.replace(".gz", "")));
                        if (jsonObject != null) {
                            jobjAudio.put("font", jsonObject);
                        }
                    }
                    // color
                    if (MediaSingleInstance.INSTANCE.mvMusicBean.colorInfo != null) {
                        // The color's json_data map is converted to JSON, and the text_color key
                        // is omitted when the conversion gives null.
                        JSONObject jsonObject = JsonUtils.mapToJsonObject(musicBeanObj.colorInfo.json_data);
                        if (jsonObject != null) {
                            jobjAudio.put("text_color", jsonObject);
                        }
                    }

                    if (isOk) {
                        jarrAudios.put(jobjAudio);
                    }
                }
            } else if (ValidationUtils.isCollectionNotEmpty(MediaSingleInstance.INSTANCE.musicBeanList)) {
                for (MusicBean musicBeanObj : MediaSingleInstance.INSTANCE.musicBeanList) {
                    JSONObject jobjAudio = new JSONObject();
                    // Duration follows the same max-times-1000 rule using endTime. A track whose
                    // resolved file does not exist is skipped entirely.
                    jobjAudio.put("duration", Math.max(musicBeanObj.endTime, musicBeanObj.duration) * 1000.0f);
                    String musicPath = FilePathUtil.resolvePath(musicBeanObj.musicPath);
                    if (new File(musicPath).exists()) {
                        jobjAudio.put("path", musicPath);
                        jobjAudio.put("start", musicBeanObj.startTime);
                        jobjAudio.put("end", musicBeanObj.endTime);
                        jarrAudios.put(jobjAudio);
                    }
                }
            }
            data.put("audios", jarrAudios);

            // 录音
            JSONArray jarrRecords = new JSONArray();
            // Recordings are copied without any file existence check.
            if (ValidationUtils.isCollectionNotEmpty(MediaSingleInstance.INSTANCE.recordBeanList)) {
                for (RecordBean recordBean : MediaSingleInstance.INSTANCE.recordBeanList) {
                    JSONObject jobjRecord = new JSONObject();
                    jobjRecord.put("path", recordBean.path);
                    jobjRecord.put("start", recordBean.startTime);
                    jobjRecord.put("end", recordBean.endTime);
                    jarrRecords.put(jobjRecord);
                }
            }
            data.put("records", jarrRecords);

            // Only when recordings exist, a zero record volume becomes 0.5 and is stored back into
            // the singleton, so later calls see 0.5. Without recordings, zero is exported as is.
            if (ValidationUtils.isCollectionNotEmpty(MediaSingleInstance.INSTANCE.recordBeanList)) {
                if (MediaSingleInstance.INSTANCE.recordVolume == 0) {
                    MediaSingleInstance.INSTANCE.recordVolume = 0.5f;
                }
            }
            data.put("record_volume", MediaSingleInstance.INSTANCE.recordVolume);

            // The same write-back rule applies to the video volume, and it is also keyed on
            // recordings rather than on video segments.
            if (ValidationUtils.isCollectionNotEmpty(MediaSingleInstance.INSTANCE.recordBeanList)) {
                if (MediaSingleInstance.INSTANCE.videoVolume == 0) {
                    MediaSingleInstance.INSTANCE.videoVolume = 0.5f;
                }
            }
            data.put("video_volume", MediaSingleInstance.INSTANCE.videoVolume);
            data.put("original_sound", MediaSingleInstance.INSTANCE.videoOpen);
            return data;
        } catch (JSONException e) {
            LogUtil.logError(e);
        }
        return null;
    }

    // =====================================================================
    //                             CloudAskRequest → SourceUploadRequest
    // =====================================================================

    /**
     * 根据 CloudAskRequest 构建云端源文件上传请求。
     * <p>
     * 填充以下信息：
     * <ul>
     *   <li>基本数据：template_data、user_data、temp_id</li>
     *   <li>MP4 信息：hd、bit_rate、profile_type、width/height_pixel</li>
     *   <li>图片/视频：填充 etag、path（本地路径）、rotate、rect、text、start、end、length、size</li>
     *   <li>音乐：填充 etag、id、type（local/cloud）、path、size、start/end、duration、bit_rate、lrc_path、krc_path</li>
     * </ul>
     *
     * @param cloudAskRequest 原始请求对象
     * @param inputMap        本地媒体映射（etag → MediaInfo）
     * @param musicBeanMap    音乐映射（etag → MusicBean）
     * @param tempId          临时 ID
     * @return 填充后的 SourceUploadRequest
     */
    public static SourceUploadRequest buildUploadRequest(CloudAskRequest cloudAskRequest,
                                                          Map<String, MediaInfo> inputMap,
                                                          Map<String, MusicBean> musicBeanMap,
                                                          String tempId) {
        SourceUploadRequest sourceUploadRequest = new SourceUploadRequest();
        sourceUploadRequest.temp_id = tempId;
        sourceUploadRequest.template_data = cloudAskRequest.template_data;
        sourceUploadRequest.user_data = cloudAskRequest.user_data;
        // The MP4 settings come from the singleton's current bitrate, profile and output pixel
        // size; only hd comes from the request.
        sourceUploadRequest.mp4_info = new VideoSrcUploadRequest.MP4Info();
        sourceUploadRequest.mp4_info.hd = cloudAskRequest.hd;
        sourceUploadRequest.mp4_info.bit_rate = MediaSingleInstance.INSTANCE.bitRate;
        sourceUploadRequest.mp4_info.profile_type = MediaSingleInstance.INSTANCE.profile_type;
        sourceUploadRequest.mp4_info.width_pixel = MediaSingleInstance.INSTANCE.createWidthPixel;
        sourceUploadRequest.mp4_info.height_pixel = MediaSingleInstance.INSTANCE.createHeightPixel;
        if (inputMap == null || inputMap.isEmpty()) {
            // 无需处理
        } else {
            // For each etag key, the segments are scanned for the first entry with the same etag,
            // that entry is rewritten, and the scan stops. The cost is keys times segments.
            for (String key : inputMap.keySet()) {
                MediaInfo mediaInfo = inputMap.get(key);
                if (mediaInfo == null) {
                    continue;
                }
                // This check sits inside the loop, so a missing user_data or segments list skips
                // every key and leaves the media untouched.
                if (cloudAskRequest.user_data == null || cloudAskRequest.user_data.segments == null) {
                    continue;
                }
                for (int i = 0; i < cloudAskRequest.user_data.segments.size(); i++) {
                    CloudAskRequest.Photo photo = cloudAskRequest.user_data.segments.get(i);
                    if (photo == null) {
                        continue;
                    }
                    if (ValidationUtils.isStringNotEmpty(photo.etag) && photo.etag.equals(key)) {
                        if (mediaInfo.type.equals("type_photo")) {
                            photo.type = "photo";
                            if (ValidationUtils.isStringNotEmpty(mediaInfo.imageTempPath)) {
                                // The etag is replaced by a hash of the local file, and the path
                                // is derived from that hash. After the rewrite, the segment no
                                // longer matches this key. Here the temp image wins over the crop
                                // path, the opposite order from buildExportJson.
                                photo.etag = HashUtil.fileHash(mediaInfo.imageTempPath);
                                photo.path = ResourcePaths.renderPhotoPath(photo.etag);
                            } else {
                                photo.etag = HashUtil.fileHash(mediaInfo.imageCropPath);
                                photo.path = ResourcePaths.renderPhotoPath(photo.etag);
                            }
                            photo.rotate = mediaInfo.picRotateCount;
                            // A rect is set only when some edge is non-zero. Width and height are
                            // right minus left and bottom minus top, so left 10 and right 110 give
                            // width 100.
                            if (mediaInfo.picLeft != 0 || mediaInfo.picTop != 0
                                    || mediaInfo.picRight != 0 || mediaInfo.picBottom != 0) {
                                photo.rect = new CloudAskRequest.Rect();
                                photo.rect.x = mediaInfo.picLeft;
                                photo.rect.y = mediaInfo.picTop;
                                photo.rect.width = mediaInfo.picRight - photo.rect.x;
                                photo.rect.height = mediaInfo.picBottom - photo.rect.y;
                            }
                            if (ValidationUtils.isStringNotEmpty(mediaInfo.subText)) {
                                photo.text = mediaInfo.subText;
                            }
                            // After a photo match the inner scan stops. The break after the video
                            // branch does the same for videos and for any other matched type,
                            // which keeps its original etag.
                            break;
                        } else if (mediaInfo.type.equals("type_video")) {
                            photo.type = "video";
                            File srcFile = null;
                            if (ValidationUtils.isStringNotEmpty(mediaInfo.videoTempPath)) {
                                photo.etag = HashUtil.fileHash(mediaInfo.videoTempPath);
                                photo.path = ResourcePaths.renderVideoPath(photo.etag);
                                // srcFile points at the rendered path built from the hash, not at
                                // the source video. Size and bitrate below measure that file, and
                                // a missing file has length 0.
                                srcFile = new File(photo.path);
                            } else {
                                photo.etag = HashUtil.fileHash(mediaInfo.videoPath);
                                photo.path = ResourcePaths.renderVideoPath(photo.etag);
                                srcFile = new File(photo.path);
                            }
                            // Uncropped videos keep their clip range and quarter-turn rotation.
                            // Cropped ones are sent as 0 to cropDuration with rotation 0.
                            if (!mediaInfo.videoCrop) {
                                photo.start = mediaInfo.videoClipStart;
                                photo.end = mediaInfo.videoClipEnd;
                                photo.rotate = mediaInfo.viewRotateDegree / 90;
                            } else {
                                photo.start = 0;
                                photo.end = mediaInfo.cropDuration;
                                photo.rotate = 0;
                            }
                            photo.top = mediaInfo.videoTop;
                            if (ValidationUtils.isStringNotEmpty(mediaInfo.subText)) {
                                photo.text = mediaInfo.subText;
                            }
                            // The duration is read from the rendered path as well.
                            VideoInfo videoInfo = MediaTimeUtil.readVideoInfo(photo.path);
                            photo.length = videoInfo.videoDuration;
                            // The size is in KiB, so 2048000 bytes give 2000.0.
                            photo.size = (float) srcFile.length() / 1024;
                            if (videoInfo.videoDuration != 0) {
                                // The bitrate is file bits divided by the duration value; 1000000
                                // bytes over 8 give 1000000. At zero duration, bit_rate keeps its
                                // prior value.
                                photo.bit_rate = (int) ((srcFile.length() * 8) / videoInfo.videoDuration);
                            }
                        }
                        break;
                    }
                }
            }
        }
        if (musicBeanMap == null || musicBeanMap.isEmpty()) {
            // 无需处理
        } else {
            // Each music key is matched first against the audio entries, then against the record
            // entries. One key can therefore rewrite one entry in each list.
            for (String key : musicBeanMap.keySet()) {
                MusicBean musicInfo = musicBeanMap.get(key);
                if (musicInfo == null) {
                    continue;
                }
                if (cloudAskRequest.user_data == null || cloudAskRequest.user_data.audios == null) {
                    continue;
                }
                for (int i = 0; i < cloudAskRequest.user_data.audios.size(); i++) {
                    CloudAudioInfo cloudAudioInfo = cloudAskRequest.user_data.audios.get(i);
                    if (cloudAudioInfo == null) {
                        continue;
                    }
                    if (ValidationUtils.isStringNotEmpty(cloudAudioInfo.etag) && cloudAudioInfo.etag.equals(key)) {
                        String musicPath = FilePathUtil.resolvePath(musicInfo.musicPath);
                        // The hash is stored on the caller's MusicBean as well as on the cloud
                        // entry.
                        musicInfo.etag = HashUtil.fileHash(musicPath);
                        File srcFile = new File(musicPath);
                        cloudAudioInfo.id = musicInfo.musicId;
                        cloudAudioInfo.etag = musicInfo.etag;
                        // Type 1 is treated as a local file with a path derived from the hash. Any
                        // other type is cloud, using subPath or else musicPath with its base
                        // prefix stripped.
                        if (1 == musicInfo.type) {
                            cloudAudioInfo.local = true;
                            cloudAudioInfo.type = "local";
                            cloudAudioInfo.path = ResourcePaths.renderM4aPath(cloudAudioInfo.etag);
                        } else {
                            cloudAudioInfo.local = false;
                            cloudAudioInfo.type = "cloud";
                            cloudAudioInfo.path = ValidationUtils.isStringNotEmpty(musicInfo.subPath) ? musicInfo.subPath : FilePathUtil.stripBasePrefix(musicInfo.musicPath);
                        }
                        // file_size is in bytes and size is the same value in KiB.
                        cloudAudioInfo.file_size = srcFile.length();
                        cloudAudioInfo.size = (float) cloudAudioInfo.file_size / 1024;
                        cloudAudioInfo.start = musicInfo.startTime;
                        cloudAudioInfo.end = musicInfo.endTime;
                        // The probe gives milliseconds, so 95500 becomes 95.5 seconds. The bitrate
                        // is probed only for a positive length.
                        cloudAudioInfo.length = MediaProbe.getVideoDurationMs(musicPath) / 1000.0f;
                        cloudAudioInfo.duration = cloudAudioInfo.length;
                        if (cloudAudioInfo.length > 0) {
                            cloudAudioInfo.bit_rate = MediaProbe.getVideoBitrate(musicPath);
                        }
                        cloudAudioInfo.lrc_path = musicInfo.lrc_path;
                        cloudAudioInfo.krc_path = musicInfo.krc_path;
                        break;
                    }
                }
                // A missing records list skips to the next key only after the audio matching for
                // this key has already been done.
                if (cloudAskRequest.user_data == null || cloudAskRequest.user_data.records == null) {
                    continue;
                }
                for (int i = 0; i < cloudAskRequest.user_data.records.size(); i++) {
                    CloudAudioInfo cloudAudioInfo = cloudAskRequest.user_data.records.get(i);
                    if (cloudAudioInfo == null) {
                        continue;
                    }
                    if (ValidationUtils.isStringNotEmpty(cloudAudioInfo.etag) && cloudAudioInfo.etag.equals(key)) {
                        String musicPath = FilePathUtil.resolvePath(musicInfo.musicPath);
                        File srcFile = new File(musicPath);
                        // Record entries are always local with an AAC path. Unlike audio entries,
                        // they leave the MusicBean's etag and the entry id unchanged.
                        cloudAudioInfo.type = "local";
                        cloudAudioInfo.etag = HashUtil.fileHash(musicPath);
                        cloudAudioInfo.path = ResourcePaths.renderAacPath(cloudAudioInfo.etag);
                        cloudAudioInfo.file_size = srcFile.length();
                        cloudAudioInfo.size = (float) cloudAudioInfo.file_size / 1024;
                        cloudAudioInfo.start = musicInfo.startTime;
                        cloudAudioInfo.end = musicInfo.endTime;
                        cloudAudioInfo.length = MediaProbe.getVideoDurationMs(musicPath) / 1000.0f;
                        cloudAudioInfo.duration = cloudAudioInfo.length;
                        if (cloudAudioInfo.length > 0) {
                            cloudAudioInfo.bit_rate = MediaProbe.getVideoBitrate(musicPath);
                        }
                        cloudAudioInfo.lrc_path = musicInfo.lrc_path;
                        cloudAudioInfo.krc_path = musicInfo.krc_path;
                        break;
                    }
                }
            }
        }
        // The returned request shares user_data with cloudAskRequest, so the rewrites above appear
        // through both objects.
        return sourceUploadRequest;
    }
}
