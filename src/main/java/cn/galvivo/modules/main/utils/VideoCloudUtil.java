/*
 * Converts short-film and album projects between their local bean form and the descriptors sent to
 * or received from the cloud, and lists the files each project needs uploaded. Upload starts at
 * buildVideoConfig or buildDraftConfig, which pick buildAlbumConfig or buildFilmConfig by record
 * kind; the film builder runs the toCloud converters for each scenario and audio. Download starts
 * at parseShortFilmCache, which rebuilds scenarios by their type tag and runs the toLocal
 * converters, after which saveDraftFilm or saveVideoFilm write the result to disk and the
 * database. Every method is static and keeps no state of its own, but many write etags or paths
 * back into the beans passed in.
 */
package cn.galvivo.modules.main.utils;

import android.media.ExifInterface;

import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.album_new.model.bean.CloudAskRequest;
import cn.galvivo.modules.album_new.model.bean.DraftBean;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MusicBean;
import cn.galvivo.modules.album_new.model.bean.RecordBean;
import cn.galvivo.modules.album_new.model.bean.VideoInfo;
import cn.galvivo.modules.album_new.util.GPSUtils;
import cn.galvivo.modules.main.model.bean.CloudVideoConfig;
import cn.galvivo.modules.main.model.bean.FileCloudBean;
import cn.galvivo.modules.main.model.bean.MaterialPrepareBean;
import cn.galvivo.modules.short_film.bean.ShortFilmCache;
import cn.galvivo.modules.short_film.bean.ShortFilmJSONBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudAudioInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudBiliTextInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudCustomDataInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudCustomScenariosInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudHeadDataInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudHeadScenariosInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudPhotoDataInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudPhotoInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudPhotoScenariosInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudRect;
import cn.galvivo.modules.short_film.bean.cloud.CloudScenariosInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudTailInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudTailScenariosInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudTextInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudTextScenariosInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudVideoInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudVideoScenariosInfo;
import cn.galvivo.modules.short_film.bean.local.LocalAudioJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalPhotoBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalTextBean;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.renderer.library.json.JsonValue;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.MediaThumbUtil;
import cn.galvivo.util.FilePathUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.AppConfig;
import app.draft.MediaProbe;
import app.draft.MediaTimeUtil;
import app.media3.PhotoUtil;
import app.media3.ResourcePaths;
import app.richtext.FileSizeUtils;
import app.richtext.ShortFilmCacheStore;
import app.richtext.ShortFilmJsonUtils;
import app.tools.SlideCacheHandler;

import json.JsonUtil;

import pelsario.TemplateConfigManager;

//文件管理获取各种场景下的文件
public class VideoCloudUtil {

    /**
     * Gson adapter for the film parameter that picks each scenario's concrete class from its
     * "type" string instead of the declared element type of the list.
     */
    public static class TypeResultDeserializer implements JsonDeserializer<CloudVideoConfig.FilmConfigParam> {
        /**
         * Only scenarios is filled; every other field of the returned param keeps its default. A
         * missing "scenarios" or "type" member makes the chained getters throw. An element whose
         * type matches none of the six cases is dropped, so the list can be shorter than the JSON
         * array, but its order is kept.
         */
        @Override
        public CloudVideoConfig.FilmConfigParam deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // 解析参数
            CloudVideoConfig.FilmConfigParam param = new CloudVideoConfig.FilmConfigParam();
            JsonArray jsonArray = json.getAsJsonObject().get("scenarios").getAsJsonArray();
            param.scenarios = new ArrayList<>();
            for (JsonElement e : jsonArray) {
                JsonObject jsonObject = e.getAsJsonObject();
                String type = jsonObject.get("type").getAsString();
                switch (type) {
                    case "header":
                        // Each element is turned back into text and parsed again through JsonUtil
                        // into the concrete class, so that class's own fields are read from that
                        // element.
                        CloudHeadScenariosInfo headScenario = JsonUtil.fromJson(jsonObject.toString(), CloudHeadScenariosInfo.class);
                        param.scenarios.add(headScenario);
                        break;
                    case "text":
                        CloudTextScenariosInfo textScenario = JsonUtil.fromJson(jsonObject.toString(), CloudTextScenariosInfo.class);
                        param.scenarios.add(textScenario);
                        break;
                    case "video":
                        CloudVideoScenariosInfo videoScenario = JsonUtil.fromJson(jsonObject.toString(), CloudVideoScenariosInfo.class);
                        param.scenarios.add(videoScenario);
                        break;
                    case "photo":
                        CloudPhotoScenariosInfo photoScenario = JsonUtil.fromJson(jsonObject.toString(), CloudPhotoScenariosInfo.class);
                        param.scenarios.add(photoScenario);
                        break;
                    case "tail":
                        CloudTailScenariosInfo tailScenario = JsonUtil.fromJson(jsonObject.toString(), CloudTailScenariosInfo.class);
                        param.scenarios.add(tailScenario);
                        break;
                    case "ae":
                        CloudCustomScenariosInfo customScenario = JsonUtil.fromJson(jsonObject.toString(), CloudCustomScenariosInfo.class);
                        param.scenarios.add(customScenario);
                        break;
                }
            }
            return param;
        }
    }

    //获取视频的场景
    public static List<CloudScenariosInfo> toCloudScenarios(ShortFilmJSONBean bean) {
        // Walks the local scenarios in order and dispatches on the type string. The result keeps
        // that order, but an unrecognised type leaves s null and the entry is skipped, so the
        // output can be shorter than the input. bean.scenarios must be non-null, and each
        // local.type must be non-null for the switch.
        List<CloudScenariosInfo> scenarios = new ArrayList<>();
        for (int i = 0; i < bean.scenarios.size(); i++) {
            LocalScenariosJSONBean local = bean.scenarios.get(i);
            CloudScenariosInfo s = null;
            switch (local.type) {
                case "header":
                    s = toCloudHeadScenario(local);
                    break;
                case "text":
                    s = toCloudTextScenario(local);
                    break;
                case "video":
                    s = toCloudVideoScenario(local);
                    break;
                case "photo":
                    s = toCloudPhotoScenario(local);
                    break;
                case "tail":
                    s = toCloudTailScenario(local);
                    break;
                case "ae":
                    s = toCloudCustomScenario(local);
                    break;
            }
            // toCloudHeadScenario can return null, but only for a null bean; the type is then
            // copied again so every cloud scenario carries exactly the local tag.
            if (s != null) {
                s.type = local.type;
                scenarios.add(s);
            }
        }
        return scenarios;
    }

    //把上传到云端场景转换为本地
    public static List<LocalScenariosJSONBean> toLocalScenarios(List<CloudScenariosInfo> scenarios) {
        // Mirror of toCloudScenarios: null or empty input gives an empty list, order is kept and
        // unknown types are skipped. Each converter casts the scenario to the class matching its
        // type, so an object whose runtime class disagrees with its type string throws
        // ClassCastException.
        List<LocalScenariosJSONBean> localScenarios = new ArrayList<>();
        if (ValidationUtils.isCollectionEmpty(scenarios)) {
            return localScenarios;
        }
        for (CloudScenariosInfo c : scenarios) {
            LocalScenariosJSONBean local = null;
            switch (c.type) {
                case "header":
                    local = toLocalHeadScenario(c);
                    break;
                case "text":
                    local = toLocalTextScenario(c);
                    break;
                case "video":
                    local = toLocalVideoScenario(c);
                    break;
                case "photo":
                    local = toLocalPhotoScenario(c);
                    break;
                case "tail":
                    local = toLocalTailScenario(c);
                    break;
                case "ae":
                    local = toLocalCustomScenario(c);
                    break;
            }
            if (local != null) {
                // The converters already set the same literal as the type they handle, so this
                // reassignment leaves the six handled cases unchanged.
                local.type = c.type;
                localScenarios.add(local);
            }
        }
        return localScenarios;
    }

    //把本地音乐转换为上传到云端的数据
    public static List<CloudAudioInfo> toCloudAudios(ShortFilmJSONBean bean) {
        // Copies each local audio into a cloud descriptor field by field, in the same order. The
        // cloud path is derived from the etag, so the etag has to be settled before the path line.
        // bean.audios must be non-null.
        List<CloudAudioInfo> audios = new ArrayList<>();
        List<LocalAudioJSONBean> localAudios = bean.audios;
        for (int i = 0; i < localAudios.size(); i++) {
            LocalAudioJSONBean local = localAudios.get(i);
            CloudAudioInfo cloud = new CloudAudioInfo();
            cloud.local = local.local;
            // type is only a string form of the local flag: true gives "local", false gives
            // "cloud".
            cloud.type = cloud.local ? "local" : "cloud";
            cloud.start = local.start;
            cloud.end = local.end;
            cloud.name = local.name;
            cloud.size = local.size;
            cloud.file_size = local.file_size;
            cloud.etag = local.etag;
            // When no etag was stored but a path exists, the digest of the resolved file is
            // computed here and used both for the etag and for the cloud path below.
            if (ValidationUtils.isStringEmpty(cloud.etag) && ValidationUtils.isStringNotEmpty(local.path)) {
                cloud.etag = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(local.path));
            }
            cloud.path = ResourcePaths.cloudAudioPath(cloud.etag);
            cloud.lyrics_type = local.lyrics_type;
            // Lyrics are carried only when the film has exactly one audio track; with two or more,
            // lyrics_path stays unset. The stored path has the base prefix stripped, which matches
            // the upload path getFilmCloudFiles gives the lyrics file under the same single-track
            // rule.
            if (localAudios.size() == 1 && ValidationUtils.isStringNotEmpty(local.lyrics_path)) {
                cloud.lyrics_path = FilePathUtil.stripBasePrefix(local.lyrics_path);
            }
            cloud.duration = local.duration;
            cloud.offset = local.offset;
            cloud.id = local.id;
            cloud.code = local.code;
            cloud.url = local.url;
            cloud.font = local.fontInfo;
            cloud.color = local.colorInfo;
            cloud.lrc_jieba_path = local.lrc_jieba_path;
            cloud.lrc_jieba_url = local.lrc_jieba_url;
            cloud.krc_jieba_path = local.krc_jieba_path;
            cloud.krc_jieba_url = local.krc_jieba_url;

            cloud.artist = local.artist;
            cloud.faved = local.faved;
            cloud.material_id = local.material_id;
            cloud.artist_icon = local.artist_icon;
            cloud.artist_id = local.artist_id;
            audios.add(cloud);

        }
        return audios;
    }

    //把上传到云端场景中的音乐转换为本地
    public static List<LocalAudioJSONBean> toLocalAudios(List<CloudAudioInfo> audios) {
        // Null or empty input does not give an empty list: a single local default track is
        // returned, starting at 0 with end -1, pointing at the bundled default audio under the
        // resolved base, and with its etag computed from that file.
        List<LocalAudioJSONBean> localAudios = new ArrayList<>();
        if (ValidationUtils.isCollectionEmpty(audios)) {
            LocalAudioJSONBean l = new LocalAudioJSONBean();
            l.local = true;
            l.start = 0f;
            // The same end value of -1 is what buildAlbumConfig sends for the mv track.
            l.end = -1f;
            l.path = FilePathUtil.resolvePath("local/default_audio.m4a");
            l.etag = FileMd5Util.getFileMd5(l.path);
            localAudios.add(l);
            return localAudios;
        }
        for (CloudAudioInfo cloud : audios) {
            LocalAudioJSONBean local = new LocalAudioJSONBean();
            local.local = cloud.local;
            local.start = cloud.start;
            local.end = cloud.end;
            // Cloud-relative paths are turned back into local ones through resolvePath, for both
            // the audio and its lyrics; the etag is taken from the cloud entry rather than
            // recomputed.
            local.path = FilePathUtil.resolvePath(cloud.path);
            local.name = cloud.name;
            local.etag = cloud.etag;
            local.size = cloud.size;
            local.file_size = cloud.file_size;
            local.lyrics_path = FilePathUtil.resolvePath(cloud.lyrics_path);
            local.lyrics_type = cloud.lyrics_type;
            local.lyrics_etag = cloud.lyrics_etag;
            local.duration = cloud.duration;
            local.offset = cloud.offset;
            local.id = cloud.id;
            local.code = cloud.code;
            local.url = cloud.url;
            local.fontInfo = cloud.font;
            local.colorInfo = cloud.color;
            local.lrc_jieba_path = cloud.lrc_jieba_path;
            local.lrc_jieba_url = cloud.lrc_jieba_url;
            local.krc_jieba_path = cloud.krc_jieba_path;
            local.krc_jieba_url = cloud.krc_jieba_url;
            local.artist = cloud.artist;
            local.faved = cloud.faved;
            local.material_id = cloud.material_id;
            local.artist_id = cloud.artist_id;
            local.artist_icon = cloud.artist_icon;
            localAudios.add(local);
        }
        return localAudios;
    }

    public static List<CloudAudioInfo> recordsToCloudAudios(ShortFilmJSONBean bean) {
        // Turns voice recordings into cloud audio entries that are always local. Null or empty
        // records give an empty list. Records with an empty path, a missing file or a zero-length
        // file are skipped, so positions in the result need not match the input list.
        List<CloudAudioInfo> cloudAudios = new ArrayList<>();
        List<RecordBean> records = bean.records;
        if (!ValidationUtils.isCollectionNotEmpty(records)) {
            return cloudAudios;
        }
        for (int i = 0; i < records.size(); i++) {
            RecordBean r = records.get(i);
            if (ValidationUtils.isStringEmpty(r.path)) {
                continue;
            }
            File file = new File(r.path);
            if (!file.exists() || file.length() <= 0) {
                continue;
            }
            // The digest is also written back into the RecordBean, so the caller's film bean
            // changes as a side effect.
            r.etag = FileMd5Util.getFileMd5(r.path);
            CloudAudioInfo a = new CloudAudioInfo();
            a.local = true;
            a.type = "local";
            a.start = r.startTime;
            a.end = r.endTime;
            a.file_size = file.length();
            // size is kilobytes as a float: a 3,072-byte file gives 3.0, and a 1,500-byte file
            // gives about 1.46. file_size keeps the exact byte count.
            a.size = (float) a.file_size / 1024;
            a.etag = r.etag;
            // Recordings use the aac path builder, not the audio builder used for music tracks;
            // getFilmCloudFiles uses the same builder so the upload and the config agree.
            a.path = ResourcePaths.cloudAacPath(a.etag);
            cloudAudios.add(a);
        }
        return cloudAudios;
    }

    public static List<RecordBean> cloudAudiosToRecords(List<CloudAudioInfo> cloudAudios) {
        // Reverse of recordsToCloudAudios: each cloud entry becomes a record with its start and
        // end and a resolved local path. The etag is recomputed from that local path rather than
        // copied from the cloud entry. Null or empty input gives an empty list.
        List<RecordBean> records = new ArrayList<>();
        if (ValidationUtils.isCollectionEmpty(cloudAudios)) {
            return records;
        }
        for (int i = 0; i < cloudAudios.size(); i++) {
            CloudAudioInfo c = cloudAudios.get(i);
            RecordBean r = new RecordBean();
            r.startTime = c.start;
            r.endTime = c.end;
            r.path = FilePathUtil.resolvePath(c.path);
            r.etag = FileMd5Util.getFileMd5(r.path);
            records.add(r);
        }
        return records;
    }

    /**
     * Sums the volume of every scenario tagged "video" that has data; all other scenarios are
     * ignored. parseShortFilmCache treats a sum of exactly 0 as muted original sound: volumes 0
     * and 0 give 0.0, while 0 and 0.4 give 0.4. A scenario tagged "video" must be a
     * CloudVideoScenariosInfo or the cast throws.
     */
    public static double getTotalVolume(List<CloudScenariosInfo> scenarios) {
        if (ValidationUtils.isCollectionEmpty(scenarios)) {
            return 0.0;
        }
        double volume = 0;
        for (CloudScenariosInfo scenario : scenarios) {
            if ("video".equals(scenario.type)) {
                CloudVideoScenariosInfo videoScenarios = (CloudVideoScenariosInfo) scenario;
                if (videoScenarios.data != null) {
                    volume += videoScenarios.data.volume;
                }
            }
        }
        return volume;
    }

    //获取参数生成的配置之后的视频的资源
    public static CloudVideoConfig.ConfigParam buildVideoConfig(Video video) {
        // Picks the builder by the video's race: "new_album" goes to buildAlbumConfig, "video" to
        // buildFilmConfig, and any other race gives null. The stored config path is used only if
        // it ends in .json and FileUtil accepts it; otherwise the json beside the mp4 is used. For
        // mp4 a/b.mp4 and config c.txt the paths become a/b.json and a/b.ser.
        if ("new_album".equals(video.getRace())) {
            String config = FilePathUtil.resolvePath(video.getConfigPath());
            if (!config.endsWith(".json") || !FileUtil.isValidFile(config)) {
                config = FilePathUtil.resolvePath(video.getMp4Path().replace(".mp4", ".json"));
            }
            String ser = FilePathUtil.resolvePath(video.getMp4Path().replace(".mp4", ".ser"));
            return buildAlbumConfig(config, ser);
        } else if ("video".equals(video.getRace())) {
            String config = FilePathUtil.resolvePath(video.getConfigPath());
            if (!config.endsWith(".json") || !FileUtil.isValidFile(config)) {
                config = FilePathUtil.resolvePath(video.getMp4Path().replace(".mp4", ".json"));
            }
            String ser = FilePathUtil.resolvePath(video.getMp4Path().replace(".mp4", ".ser"));
            return buildFilmConfig(config, ser);
        }
        return null;
    }

    //获取参数生成的配置之后的草稿的资源
    public static CloudVideoConfig.ConfigParam buildDraftConfig(Draft draft) {
        // Drafts select the builder by numeric slide type: 8 goes to the album builder, 4396 to
        // the film builder, anything else gives null. Drafts store both paths themselves, so there
        // is no .json check or mp4-based fallback here. getSlideType() must not return null,
        // because intValue() is called on it.
        if (8 == draft.getSlideType().intValue()) {
            String config = FilePathUtil.resolvePath(draft.getConfigPath());
            String ser = FilePathUtil.resolvePath(draft.getSerPath());
            return buildAlbumConfig(config, ser);
        } else if (4396 == draft.getSlideType().intValue()) {
            String config = FilePathUtil.resolvePath(draft.getConfigPath());
            String ser = FilePathUtil.resolvePath(draft.getSerPath());
            return buildFilmConfig(config, ser);
        }
        return null;
    }

    //构建相册上传的数据
    public static CloudVideoConfig.AlbumConfigParam buildAlbumConfig(String config, String ser) {
        // Both paths are resolved on entry, even though the two callers in this file pass already
        // resolved paths.
        config = FilePathUtil.resolvePath(config);
        ser = FilePathUtil.resolvePath(ser);

        // The JSON cache is read first; only when it yields nothing is the serialized object file
        // tried, and with neither the method returns null. The cast requires the ser file to hold
        // a DraftBean.
        DraftBean draftBean = SlideCacheHandler.loadDraft(config);
        if (draftBean == null) {
            // 如果JSON源数据缓存文件丢失，尝试从SER文件中读取缓存数据
            draftBean = (DraftBean) SlideCacheHandler.loadObject(ser);
            if (draftBean == null) {
                return null;
            }
        }

        CloudVideoConfig.AlbumConfigParam param = new CloudVideoConfig.AlbumConfigParam();
        //header
        param.header = new CloudAskRequest.Header();
        param.header.text = draftBean.studioTitle;
        // An empty studio title is replaced by a fixed default title, so the header text is never
        // empty.
        if (ValidationUtils.isStringNotEmpty(param.header.text)) {
            param.header.text = param.header.text;
        } else {
            param.header.text = "我的乐影音乐相册";
        }

        //tail
        param.tail = new CloudAskRequest.Tail();
        // The tail author is a fixed prefix, followed by "@" and the current user's name when
        // there is a user with a non-empty name; otherwise the prefix stands alone. getCurrentUser
        // is called twice, once for the null test and once for the name.
        String inviteCode = ServerHandler.getCurrentUser()!=null?ServerHandler.getCurrentUser().getName():"";
        if(ValidationUtils.isStringNotEmpty(inviteCode)) {
            inviteCode = "@" + inviteCode;
        }
        inviteCode = "乐影"+inviteCode;
        param.tail.author = inviteCode;

        //segments
        List<MediaInfo> medias = draftBean.selectMediaList;
        // Segments keep the media order. Each media item of type photo, text or video becomes one
        // request entry typed photo, subtitle or video; other types add nothing. param.segments
        // stays null when the draft has no media. m.type must be non-null because equals is called
        // on it.
        if (ValidationUtils.isCollectionNotEmpty(medias)) {
            param.segments = new ArrayList<>();
            for (MediaInfo m : medias) {
                CloudAskRequest.Photo s = new CloudAskRequest.Photo();
                if (m.type.equals("type_photo")) {
                    s.type = "photo";
                    // The temp image wins over the crop. absolute_path keeps the local file for
                    // the uploader, while path is the cloud location built from the file's etag.
                    if (ValidationUtils.isStringNotEmpty(m.imageTempPath)) {
                        s.etag = FileMd5Util.getFileMd5(m.imageTempPath);
                        s.absolute_path = m.imageTempPath;
                        s.path = ResourcePaths.cloudPhotoPath(s.etag);
                    } else {
                        s.etag = FileMd5Util.getFileMd5(m.imageCropPath);
                        s.absolute_path = m.imageCropPath;
                        s.path = ResourcePaths.cloudPhotoPath(s.etag);
                    }

                    s.rotate = m.picRotateCount;
                    // A crop rectangle is sent only when some edge is non-zero, and it is
                    // converted from edges to origin plus size: left 10, top 20, right 110, bottom
                    // 220 give x 10, y 20, width 100 and height 200.
                    if (m.picLeft != 0 || m.picTop != 0 || m.picRight != 0 || m.picBottom != 0) {
                        s.rect = new CloudAskRequest.Rect();
                        s.rect.x = m.picLeft;
                        s.rect.y = m.picTop;
                        s.rect.width = m.picRight - m.picLeft;
                        s.rect.height = m.picBottom - m.picTop;
                    }
                    if (ValidationUtils.isStringNotEmpty(m.subText)) {
                        s.text = m.subText;
                    }
                    param.segments.add(s);

                } else if (m.type.equals("type_text")) {
                    // Text items become subtitle segments that carry only their text; no file or
                    // etag is attached.
                    s.type = "subtitle";
                    s.text = m.subText;
                    param.segments.add(s);

                } else if (m.type.equals("type_video")) {
                    s.type = "video";
                    File videoFile;
                    if (ValidationUtils.isStringNotEmpty(m.videoTempPath)) {
                        // The temp video wins over the original; videoFile follows the same choice
                        // so the probed length, size and bit rate describe the file that is
                        // uploaded.
                        s.etag = FileMd5Util.getFileMd5(m.videoTempPath);
                        s.path = ResourcePaths.cloudVideoPath(s.etag);
                        s.absolute_path = m.videoTempPath;
                        videoFile = new File(m.videoTempPath);
                    } else {
                        s.etag = FileMd5Util.getFileMd5(m.videoPath);
                        s.path = ResourcePaths.cloudVideoPath(s.etag);
                        videoFile = new File(m.videoPath);
                        s.absolute_path = m.videoPath;
                    }

                    // A cropped video is described as starting at 0 and lasting cropDuration with
                    // rotate 0. Otherwise the original clip window is kept and the view rotation
                    // in degrees becomes quarter turns: 270 gives 3, 90 gives 1.
                    if (m.videoCrop) {
                        s.start = 0;
                        s.end = m.cropDuration;
                        s.rotate = 0;
                    } else {
                        s.start = m.videoClipStart;
                        s.end = m.videoClipEnd;
                        s.rotate = m.viewRotateDegree / 90;
                    }
                    s.top = m.videoTop;
                    if (ValidationUtils.isStringNotEmpty(m.subText)) {
                        s.text = m.subText;
                    }
                    VideoInfo vInfo = MediaTimeUtil.readVideoInfo(videoFile.getPath());
                    s.length = vInfo.videoDuration;
                    s.size = (float) videoFile.length() / 1024;
                    // bit_rate is bits per unit of videoDuration: a 2,000,000-byte file with
                    // duration 10 gives 1,600,000. When the probed duration is 0 bit_rate is not
                    // set and keeps its default.
                    if (vInfo.videoDuration != 0) {
                        s.bit_rate = (int) ((float) videoFile.length() * 8 / vInfo.videoDuration);
                    }
                    param.segments.add(s);
                }
            }
        }

        //audios
        List<MusicBean> musics = draftBean.musicBeanList;
        // Each music track becomes a cloud audio entry; type 1 marks a local track and any other
        // value a cloud one. The digest is stored back on the MusicBean as well. param.audios
        // stays null when the list is empty and no mv block follows.
        if (ValidationUtils.isCollectionNotEmpty(musics)) {
            param.audios = new ArrayList<>();
            for (int i = 0; i < musics.size(); i++) {
                MusicBean m = musics.get(i);
                String musicPath = FilePathUtil.resolvePath(m.musicPath);
                m.etag = FileMd5Util.getFileMd5(musicPath);
                File file = new File(musicPath);

                CloudAudioInfo a = new CloudAudioInfo();
                a.local = m.type == 1;
                a.type = m.type == 1 ? "local" : "cloud";
                a.id = m.musicId;
                a.etag = m.etag;
                a.path = ResourcePaths.cloudAudioPath(a.etag);
                a.file_size = file.length();
                a.size = (float) a.file_size / 1024;
                a.start = m.startTime;
                a.end = m.endTime;
                // Duration is probed in milliseconds and converted to seconds: 185,000 ms gives
                // 185.0. length mirrors duration, and the bit rate is probed only when the
                // duration is positive.
                a.duration = (float) MediaProbe.getVideoDurationMs(musicPath) / 1000;
                a.length = a.duration;
                if (a.duration > 0) {
                    a.bit_rate = MediaProbe.getVideoBitrate(musicPath);
                }

                param.audios.add(a);
            }
        }

        //records
        List<RecordBean> records = draftBean.recordBeanList;
        // Recordings get the same treatment as music but are always local and use the aac path
        // builder; their etag is written back to the RecordBean.
        if (ValidationUtils.isCollectionNotEmpty(records)) {
            param.records = new ArrayList<>();
            for (int i = 0; i < records.size(); i++) {
                RecordBean r = records.get(i);
                String recordPath = FilePathUtil.resolvePath(r.path);
                r.etag = FileMd5Util.getFileMd5(recordPath);
                File file = new File(recordPath);

                CloudAudioInfo a = new CloudAudioInfo();
                a.local = true;
                a.type = "local";
                a.etag = r.etag;
                a.path = ResourcePaths.cloudAacPath(a.etag);
                a.file_size = file.length();
                a.size = (float) a.file_size / 1024;
                a.start = r.startTime;
                a.end = r.endTime;
                a.duration = (float) MediaProbe.getVideoDurationMs(recordPath) / 1000;
                a.length = a.duration;
                if (a.duration > 0) {
                    a.bit_rate = MediaProbe.getVideoBitrate(recordPath);
                }

                param.records.add(a);
            }
        }

        //mv
        if (draftBean.isMvMusic && draftBean.mvMusicBean != null) {
            //mv索引
            param.mv = new CloudAskRequest.MVConfig();
            // The mv block runs only when the draft is flagged as mv music and has an mv music
            // bean. Each of cloud_code, path and etag prefers the draft's own template field and
            // falls back to the matching mv_data field when that one is empty.
            param.mv.cloud_code = draftBean.mvTemplateCloudCode;
            if (ValidationUtils.isStringEmpty(param.mv.cloud_code)) {
                if (draftBean.mv_data != null) {
                    param.mv.cloud_code = draftBean.mv_data.cloud_code;
                }
            }
            if (ValidationUtils.isStringNotEmpty(draftBean.mvTemplatePath)) {
                // The stored template path gets the gz suffix here; loadMvData removes ".gz" again
                // when it reads such a path back.
                param.mv.path = FilePathUtil.appendGzSuffix(draftBean.mvTemplatePath);
            }
            if (ValidationUtils.isStringEmpty(param.mv.path)) {
                if (draftBean.mv_data != null) {
                    param.mv.path = draftBean.mv_data.config_path;
                }
            }
            if (ValidationUtils.isStringNotEmpty(draftBean.mvTemplateEtag)) {
                param.mv.etag = draftBean.mvTemplateEtag;
            }
            if (ValidationUtils.isStringEmpty(param.mv.etag)) {
                if (draftBean.mv_data != null) {
                    param.mv.etag = draftBean.mv_data.config_etag;
                }
            }
            // As a last resort the etag is computed from the resolved template path, and only when
            // a path is known but no etag was found in either source.
            if (ValidationUtils.isStringNotEmpty(param.mv.path) && ValidationUtils.isStringEmpty(param.mv.etag)) {
                param.mv.etag = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(param.mv.path));
            }

            // A new list replaces any audios built from musicBeanList above, so in mv mode the mv
            // track is the only audio sent.
            param.audios = new ArrayList<>();
            MusicNetBeanResponse.MusicBean m = draftBean.mvMusicBean;
            String audioPath = FilePathUtil.resolvePath(m.audio_path);
            m.audio_etag = FileMd5Util.getFileMd5(audioPath);
            File file = new File(audioPath);

            CloudAudioInfo a = new CloudAudioInfo();
            a.local = false;
            a.type = "cloud";
            // Unlike plain music, the path sent is the bean's own audio_path rather than one built
            // from the etag; the etag is still recomputed from the resolved file and written back
            // onto the bean.
            a.path = m.audio_path;
            a.etag = m.audio_etag;
            a.file_size = file.length();
            a.size = (float) a.file_size / 1024;
            // Start 0 and end -1 are fixed for the mv track; only its offset is taken from the
            // bean.
            a.start = 0;
            a.end = -1;
            a.offset = m.offset;

            //audio相关的
            a.id = m.id;
            a.code = m.code;
            a.name = m.name;
            a.url = m.audio_url;
            a.font = m.fontInfo;
            a.color = m.colorInfo;
            a.lrc_jieba_path = m.lrc_jieba_path;
            a.lrc_jieba_url = m.lrc_jieba_url;
            a.krc_jieba_path = m.krc_jieba_path;
            a.krc_jieba_url = m.krc_jieba_url;
            a.duration = (float) MediaProbe.getVideoDurationMs(audioPath) / 1000;
            a.length = a.duration;
            if (a.duration > 0) {
                a.bit_rate = MediaProbe.getVideoBitrate(audioPath);
            }

            // krc lyrics take precedence over lrc; with neither, lyrics_path is an empty string
            // and lyrics_type is left unset. buildMvMusic reverses this choice by reading
            // lyrics_type.
            if (ValidationUtils.isStringNotEmpty(m.krc_path)) {
                a.lyrics_path = m.krc_path;
                a.lyrics_type = "krc";
            } else if (ValidationUtils.isStringNotEmpty(m.lrc_path)) {
                a.lyrics_path = m.lrc_path;
                a.lyrics_type = "lrc";
            } else {
                a.lyrics_path = "";
            }
            param.audios.add(a);
        }

        //original_sound
        param.original_sound = draftBean.videoOpen;

        //video_text_style
        param.video_text_style = draftBean.videoTextStyleId;
        // The template, style, font, color and mv data objects are assigned by reference, so the
        // param and the draft bean share them.
        param.template_data = draftBean.template_data;
        param.style_data = draftBean.style_data;
        param.font_data = draftBean.font_data;
        param.color_data = draftBean.color_data;
        param.mv_data = draftBean.mv_data;
        //声音
        param.record_volume = draftBean.recordVolume;
        param.video_volume = draftBean.videoVolume;
        return param;
    }

    //构建影视上传的数据
    public static CloudVideoConfig.FilmConfigParam buildFilmConfig(String config, String ser) {
        // Reads the film cache text from the config path and falls back to the ser path when that
        // text is null or empty; empty text from both, or a cache that fails to parse, gives null.
        config = FilePathUtil.resolvePath(config);
        ser = FilePathUtil.resolvePath(ser);

        String json = ShortFilmCacheStore.getInstance().readTextFile(config);
        if (ValidationUtils.isStringEmpty(json)) {
            json = ShortFilmCacheStore.getInstance().readTextFile(ser);
        }
        if (ValidationUtils.isStringEmpty(json)) {
            return null;
        }

        ShortFilmCache shortFilmCache = ShortFilmJsonUtils.parseShortFilmCache(json);
        if (shortFilmCache == null) {
            return null;
        }
        ShortFilmJSONBean filmBean = shortFilmCache.mShortFilmJSON;
        CloudVideoConfig.FilmConfigParam param = new CloudVideoConfig.FilmConfigParam();
        // The param is assembled from the scenario, audio and record converters, the mv config and
        // the stored mv template and volumes. Recordings go into their own records list rather
        // than audios, and parseShortFilmCache splits them back the same way.
        param.scenarios = toCloudScenarios(filmBean);
        param.audios = toCloudAudios(filmBean);
        param.records = recordsToCloudAudios(filmBean);
        param.mv = buildMvConfig(filmBean);
        param.mv_data = filmBean.mvTemplate;
        //声音
        param.record_volume = filmBean.recordVolume;
        param.video_volume = filmBean.videoVolume;
        return param;
    }

    /**
     * build mv config
     */
    public static CloudAskRequest.MVConfig buildMvConfig(ShortFilmJSONBean filmBean) {
        // Returns an mv entry only when the bean exists, is flagged hasMv and its resolved
        // template file exists; otherwise null. Only etag and the template path built from it are
        // filled, so cloud_code is not sent from here.
        if (filmBean != null) {
            if (filmBean.hasMv) {
                String mvPath = FilePathUtil.resolvePath(filmBean.mvPath);
                File file = new File(mvPath);
                if (file.exists()) {
                    CloudAskRequest.MVConfig mv = new CloudAskRequest.MVConfig();
                    mv.etag = FileMd5Util.getFileMd5(mvPath);
                    mv.path = ResourcePaths.cloudTemplatePath(mv.etag);
                    return mv;
                }
            }
        }
        return null;
    }

    /**
     * Reads and parses the mv template JSON of a config whose path is set. Every ".gz" occurrence
     * is removed before resolving, so "t/abc.json.gz" becomes "t/abc.json" and the uncompressed
     * copy on disk is what gets read. A null config, an empty path or an absent file gives null.
     */
    public static JsonValue loadMvData(CloudAskRequest.MVConfig mv) {
        JsonValue mvData = null;
        if (mv != null && ValidationUtils.isStringNotEmpty(mv.path)) {
            String mvConfigPath = mv.path;
            mvConfigPath = mvConfigPath.replace(".gz", "");
            mvConfigPath = FilePathUtil.resolvePath(mvConfigPath);
            if (new File(mvConfigPath).exists()) {
                String mvConfigJson = ShortFilmJsonUtils.readTextFile(mvConfigPath);
                mvData = ShortFilmJsonUtils.parseJsonValue(mvConfigJson);
            }
        }
        return mvData;
    }

    /**
     * Rebuilds an mv music bean from the first cloud audio, and only when an mv config and at
     * least one audio exist; otherwise null. type becomes 1 for a local audio and 2 for a cloud
     * one. Duration is cast to int, so 12.7 becomes 12.
     */
    public static MusicNetBeanResponse.MusicBean buildMvMusic(CloudVideoConfig.FilmConfigParam param) {
        if (param.mv == null) {
            return null;
        }
        if (ValidationUtils.isCollectionEmpty(param.audios)) {
            return null;
        }
        MusicNetBeanResponse.MusicBean mv = new MusicNetBeanResponse.MusicBean();
        CloudAudioInfo audio = param.audios.get(0);
        mv.type = audio.local ? 1 : 2;
        mv.audio_etag = audio.etag;
        mv.audio_size = audio.size;
        mv.audio_path = audio.path;
        mv.offset = audio.offset;
        mv.start = audio.start;
        mv.end = audio.end;
        mv.duration = (int) audio.duration;
        mv.id = audio.id;
        mv.code = audio.code;
        mv.name = audio.name;
        mv.audio_url = audio.url;
        mv.fontInfo = audio.font;
        // Lyrics go to krc_path or lrc_path according to lyrics_type; any other type, including
        // none, leaves both unset.
        if ("krc".equals(audio.lyrics_type)) {
            mv.krc_path = audio.lyrics_path;
        } else if ("lrc".equals(audio.lyrics_type)){
            mv.lrc_path = audio.lyrics_path;
        }
        mv.lrc_jieba_path = audio.lrc_jieba_path;
        mv.lrc_jieba_url = audio.lrc_jieba_url;
        mv.krc_jieba_path = audio.krc_jieba_path;
        mv.krc_jieba_url = audio.krc_jieba_url;
        return mv;
    }

    //上传草稿用到的资源
    public static List<FileCloudBean> getDraftCloudFiles(Draft draft) {
        // A null draft gives null. Slide type 8 collects album files from the draft bean and 4396
        // collects film files from its config, matching the dispatch in buildDraftConfig; other
        // types give null.
        if (draft == null) {
            return null;
        }
        if (8 == draft.getSlideType().intValue()) {
            return collectDraftFiles(draft);
        } else if (4396 == draft.getSlideType().intValue()) {
            return getDraftConfigFiles(draft);
        }
        return null;
    }

    //上传视频用到的资源
    public static List<FileCloudBean> getVideoCloudFiles(Video video) {
        // Same dispatch as buildVideoConfig: race "new_album" uses collectVideoFiles, "video" uses
        // getVideoConfigFiles, and any other race or a null video gives null.
        if (video == null) {
            return null;
        }
        if ("new_album".equals(video.getRace())) {
            return collectVideoFiles(video);
        } else if ("video".equals(video.getRace())) {
            return getVideoConfigFiles(video);
        }
        return null;
    }

    //获取草稿cache下面的文件
    public static List<FileCloudBean> getDraftConfigFiles(Draft draft) {
        // Falls back to the ser path whenever the config file is not valid, with no .json suffix
        // test. getFilmCloudFiles returns null for a missing or unparsable file, and that null is
        // passed on before the logo is considered.
        String configPath = FilePathUtil.resolvePath(draft.getConfigPath());
        if (!FileUtil.isValidFile(configPath)) {
            // 如果JSON源数据不存在，尝试从SER文件中读取缓存数据
            configPath = FilePathUtil.resolvePath(draft.getSerPath());
        }
        List<FileCloudBean> files = getFilmCloudFiles(configPath);
        if (files == null) {
            return null;
        }

        // A logo is added only when its path is set, does not start with http and resolves to an
        // existing file; its upload path is the stored logo path itself, not one built from the
        // etag.
        if (ValidationUtils.isStringNotEmpty(draft.getLogoPath()) && !draft.getLogoPath().startsWith("http")) {

            String logoPath = FilePathUtil.resolvePath(draft.getLogoPath());
            File logoFile = new File(logoPath);
            if (logoFile.exists()) {
                FileCloudBean f = new FileCloudBean();
                f.absolute_path = logoFile.getAbsolutePath();
                f.etag = FileMd5Util.getFileMd5(logoFile.getAbsolutePath());
                f.file_size = logoFile.length();
                f.path = draft.getLogoPath();
                files.add(f);
            }
        }

        return files;
    }

    //从云端json恢复影视缓存
    public static ShortFilmCache parseShortFilmCache(String jsonshot) {
        // The server JSON holds the film parameters under "param". Any exception is logged and
        // swallowed: if it happens before Gson produced param the method returns null; if it
        // happens during the scenario loop, param keeps the scenarios Gson gave it and is still
        // converted.
        CloudVideoConfig.FilmConfigParam param = null;
        try {

            JSONObject shotJson = new JSONObject(jsonshot);
            JSONObject params = shotJson.getJSONObject("param");
            String paramStr = params.toString();
            // The Gson instance from createGsonSkippingScenarios parses the other fields;
            // scenarios are then filled by hand below from the same "param" object.
            param = ShortFilmJsonUtils.createGsonSkippingScenarios().fromJson(paramStr, CloudVideoConfig.FilmConfigParam.class);

            //按类型解析场景
            List<CloudScenariosInfo> cloudScenariosInfos = new LinkedList<>();

            // getJSONArray throws when "scenarios" is missing, which ends parsing through the
            // catch. An empty array leaves param.scenarios as Gson produced it; a non-empty one is
            // replaced by the list built here.
            JSONArray jsArray = shotJson.getJSONObject("param").getJSONArray("scenarios");
            if (jsArray != null && jsArray.length() != 0) {
                for (int i = 0; i < jsArray.length(); ++i) {
                    JSONObject jsonObject = jsArray.getJSONObject(i);
                    String type = jsonObject.getString("type");
                    String dataStr = jsonObject.toString();
                    LogUtil.debug("VideoCloudUtils", "getShortFilmCache,type=" + type + ",data=" + dataStr);

                    // Entries with an empty type, or a type matching none of the six cases, are
                    // dropped; the others keep their order.
                    if (ValidationUtils.isStringNotEmpty(type)) {

                        switch (type) {
                            case "header":
                                CloudHeadScenariosInfo headScenariosInfo = (CloudHeadScenariosInfo) JsonUtil.parseObject(dataStr, CloudHeadScenariosInfo.class);
                                cloudScenariosInfos.add(headScenariosInfo);
                                break;
                            case "text":
                                CloudTextScenariosInfo textScenariosInfo = (CloudTextScenariosInfo) JsonUtil.parseObject(dataStr, CloudTextScenariosInfo.class);
                                cloudScenariosInfos.add(textScenariosInfo);
                                break;
                            case "video":
                                CloudVideoScenariosInfo videoScenariosInfo = (CloudVideoScenariosInfo) JsonUtil.parseObject(dataStr, CloudVideoScenariosInfo.class);
                                cloudScenariosInfos.add(videoScenariosInfo);
                                break;
                            case "photo":
                                CloudPhotoScenariosInfo photoScenariosInfo = (CloudPhotoScenariosInfo) JsonUtil.parseObject(dataStr, CloudPhotoScenariosInfo.class);
                                cloudScenariosInfos.add(photoScenariosInfo);
                                break;
                            case "tail":
                                CloudTailScenariosInfo tailScenariosInfo = (CloudTailScenariosInfo) JsonUtil.parseObject(dataStr, CloudTailScenariosInfo.class);
                                cloudScenariosInfos.add(tailScenariosInfo);
                                break;
                            case "ae":
                                CloudCustomScenariosInfo customScenariosInfo = (CloudCustomScenariosInfo) JsonUtil.parseObject(dataStr, CloudCustomScenariosInfo.class);
                                cloudScenariosInfos.add(customScenariosInfo);
                                break;
                        }

                    }
                }
                param.scenarios = cloudScenariosInfos;
            }

        } catch (Exception e) {
            LogUtil.debug("VideoCloudUtils", e.getMessage());
            LogUtil.error(e);
        }


        if (param == null) {
            return null;
        }


        // Each local field is rebuilt from the matching part of param. toLocalAudios always yields
        // at least the default track, so filmBean.audios is never empty after this.
        ShortFilmJSONBean filmBean = new ShortFilmJSONBean();
        filmBean.scenarios = toLocalScenarios(param.scenarios);
        filmBean.audios = toLocalAudios(param.audios);
        filmBean.records = cloudAudiosToRecords(param.records);
        // hasMv follows only the presence of an mv config, not whether loadMvData found the
        // template file, so hasMv can be true while mv is null.
        filmBean.mv = loadMvData(param.mv);
        filmBean.hasMv = param.mv != null;
        filmBean.mvCloudCode = param.mv != null ? param.mv.cloud_code : null;
        filmBean.mvPath = param.mv != null ? param.mv.path : null;
        filmBean.mvEtag = param.mv != null ? param.mv.etag : null;
        filmBean.mvMusicBean = buildMvMusic(param);
        filmBean.mvTemplate = param.mv_data;
        //声音
        filmBean.recordVolume = param.record_volume;
        filmBean.videoVolume = param.video_volume;
        // Original sound counts as muted when the video scenario volumes sum to 0; a film with no
        // video scenarios at all is therefore marked muted.
        filmBean.isOriginalMute = (getTotalVolume(param.scenarios) == 0);

        // Each mv field still empty after reading the mv config falls back to the mv template
        // data, the same fallback buildAlbumConfig applies on upload.
        if (ValidationUtils.isStringEmpty(filmBean.mvCloudCode) && filmBean.mvTemplate != null) {
            filmBean.mvCloudCode = filmBean.mvTemplate.cloud_code;
        }
        if (ValidationUtils.isStringEmpty(filmBean.mvPath) && filmBean.mvTemplate != null) {
            filmBean.mvPath = filmBean.mvTemplate.config_path;
        }
        if (ValidationUtils.isStringEmpty(filmBean.mvEtag) && filmBean.mvTemplate != null) {
            filmBean.mvEtag = filmBean.mvTemplate.config_etag;
        }
        ShortFilmCache shared = new ShortFilmCache();
        shared.mShortFilmJSON = filmBean;
        return shared;
    }

    //获取影视配置中关联的文件
    public static List<FileCloudBean> getFilmCloudFiles(String configPath) {
        // Lists every local file a film cache references, each with absolute path, etag, size and
        // upload path. Returns null when the config file is missing or cannot be read or parsed,
        // and an empty list when it parses but none of its files exist. Entries come in a fixed
        // order: mv template, audios with their lyric files, records, then for each scenario its
        // cover followed by its type-specific media.
        configPath = FilePathUtil.resolvePath(configPath);
        List<FileCloudBean> files = new ArrayList<>();
        File configFile = new File(configPath);
        if (!configFile.exists()) {
            return null;
        }
        String json = ShortFilmCacheStore.getInstance().readTextFile(configPath);
        if (json == null) {
            return null;
        }
        ShortFilmCache shortFilmCache = ShortFilmJsonUtils.parseShortFilmCache(json);
        if (shortFilmCache == null) {
            return null;
        }
        ShortFilmJSONBean filmBean = shortFilmCache.mShortFilmJSON;
        if (filmBean == null) {
            return null;
        }

        //mv
        if (filmBean.hasMv) {
            // The mv template is uploaded under the template path built from its etag, the same
            // path buildMvConfig writes into the film config.
            String mvPath = FilePathUtil.resolvePath(filmBean.mvPath);
            File mv = new File(mvPath);
            if (mv.exists()) {
                FileCloudBean f = new FileCloudBean();
                f.absolute_path = mv.getAbsolutePath();
                f.etag = FileMd5Util.getFileMd5(mv.getAbsolutePath());
                f.file_size = mv.length();
                f.path = ResourcePaths.cloudTemplatePath(f.etag);
                files.add(f);
            }
        }

        //audios
        List<LocalAudioJSONBean> audios = filmBean.audios;
        if (ValidationUtils.isCollectionNotEmpty(audios)) {
            // Audio files use the audio path builder, matching the cloud path toCloudAudios builds
            // from the same etag.
            for (LocalAudioJSONBean audio : audios) {
                String audioPath = FilePathUtil.resolvePath(audio.path);
                File audioFile = new File(audioPath);
                if (audioFile.exists()) {
                    FileCloudBean f = new FileCloudBean();
                    f.absolute_path = audioFile.getAbsolutePath();
                    f.file_size = audioFile.length();
                    f.etag = FileMd5Util.getFileMd5(audioFile.getAbsolutePath());
                    f.path = ResourcePaths.cloudAudioPath(f.etag);
                    files.add(f);
                }
                //extra
                if (audios.size() == 1 && ValidationUtils.isStringNotEmpty(audio.lyrics_path)) {
                    String lyricsPath = audio.lyrics_path;
                    lyricsPath = FilePathUtil.resolvePath(lyricsPath);
                    File lyricsFile = new File(lyricsPath);
                    if (lyricsFile.exists() && lyricsFile.length() > 0) {
                        FileCloudBean f = new FileCloudBean();
                        f.absolute_path = lyricsFile.getAbsolutePath();
                        f.file_size = lyricsFile.length();
                        f.etag = FileMd5Util.getFileMd5(lyricsFile.getAbsolutePath());
                        f.path = FilePathUtil.stripBasePrefix(audio.lyrics_path);
                        files.add(f);
                    }
                    if (ValidationUtils.isStringNotEmpty(audio.krc_jieba_path)) {
                        File extraFile = new File(FilePathUtil.resolvePath(audio.krc_jieba_path));
                        if (extraFile.exists() && extraFile.length() > 0) {
                            FileCloudBean f = new FileCloudBean();
                            f.absolute_path = extraFile.getAbsolutePath();
                            f.file_size = extraFile.length();
                            f.etag = FileMd5Util.getFileMd5(extraFile.getAbsolutePath());
                            f.path = FilePathUtil.stripBasePrefix(audio.krc_jieba_path);
                            files.add(f);
                        }
                    }
                    if (ValidationUtils.isStringNotEmpty(audio.lrc_jieba_path)) {
                        File extraFile = new File(FilePathUtil.resolvePath(audio.lrc_jieba_path));
                        if (extraFile.exists() && extraFile.length() > 0) {
                            FileCloudBean f = new FileCloudBean();
                            f.absolute_path = extraFile.getAbsolutePath();
                            f.file_size = extraFile.length();
                            f.etag = FileMd5Util.getFileMd5(extraFile.getAbsolutePath());
                            f.path = FilePathUtil.stripBasePrefix(audio.lrc_jieba_path);
                            files.add(f);
                        }
                    }
                }
            }
        }

        //records
        List<RecordBean> records = filmBean.records;
        // Records use the aac path builder, matching recordsToCloudAudios; only existence is
        // checked here, so an empty record file is still listed.
        if (ValidationUtils.isCollectionNotEmpty(records)) {
            for (RecordBean record : records) {
                String recordPath = FilePathUtil.resolvePath(record.path);
                File recordFile = new File(recordPath);
                if (recordFile.exists()) {
                    FileCloudBean f = new FileCloudBean();
                    f.absolute_path = recordFile.getAbsolutePath();
                    f.file_size = recordFile.length();
                    f.etag = FileMd5Util.getFileMd5(recordFile.getAbsolutePath());
                    f.path = ResourcePaths.cloudAacPath(f.etag);
                    files.add(f);
                }
            }
        }

        //scenarios
        List<LocalScenariosJSONBean> scenarios = filmBean.scenarios;
        if (ValidationUtils.isCollectionNotEmpty(scenarios)) {
            for (LocalScenariosJSONBean scenario : scenarios) {
                //封面
                if (ValidationUtils.isStringNotEmpty(scenario.vista_path)) {
                    // A cover starting with http is remote and is skipped. A local cover is opened
                    // as stored, without resolvePath, and uploaded under the photo path of its
                    // etag, matching logo_path from the toCloud converters.
                    String coverPath = scenario.vista_path;
                    if (!coverPath.startsWith("http")) {
                        File coverFile = new File(coverPath);
                        if (coverFile.exists()) {
                            FileCloudBean f = new FileCloudBean();
                            f.absolute_path = coverFile.getAbsolutePath();
                            f.file_size = coverFile.length();
                            f.etag = FileMd5Util.getFileMd5(coverFile.getAbsolutePath());
                            f.path = ResourcePaths.cloudPhotoPath(f.etag);
                            files.add(f);
                        }
                    }
                }

                // scenario.type must be non-null for the switch, and scenario.data must be
                // non-null in every handled case. Tail scenarios and unknown types contribute only
                // their cover.
                switch (scenario.type) {

                    case "ae":
                        // ae scenarios contribute the text video, the mask video and an optional
                        // background video, each under the video path built from its etag.
                        LocalDataJSONBean ld = scenario.data;
                        String textVideoPath = FilePathUtil.resolvePath(ld.text_video);
                        File textVideoFile = new File(textVideoPath);
                        if (textVideoFile.exists()) {
                            FileCloudBean f = new FileCloudBean();
                            f.absolute_path = textVideoFile.getAbsolutePath();
                            f.file_size = textVideoFile.length();
                            f.etag = FileMd5Util.getFileMd5(textVideoFile.getAbsolutePath());
                            f.path = ResourcePaths.cloudVideoPath(f.etag);
                            files.add(f);
                        }

                        String maskVideoPath = FilePathUtil.resolvePath(ld.mask_video);
                        File maskVideoFile = new File(maskVideoPath);
                        if (maskVideoFile.exists()) {
                            FileCloudBean f = new FileCloudBean();
                            f.absolute_path = maskVideoFile.getAbsolutePath();
                            f.file_size = maskVideoFile.length();
                            f.etag = FileMd5Util.getFileMd5(maskVideoFile.getAbsolutePath());
                            f.path = ResourcePaths.cloudVideoPath(f.etag);
                            files.add(f);
                        }

                        if (ld.background_video != null) {
                            String bgPath = FilePathUtil.resolvePath(ld.background_video.path);
                            File bgFile = new File(bgPath);
                            if (bgFile.exists()) {
                                FileCloudBean f = new FileCloudBean();
                                f.absolute_path = bgFile.getAbsolutePath();
                                f.file_size = bgFile.length();
                                f.etag = FileMd5Util.getFileMd5(bgFile.getAbsolutePath());
                                f.path = ResourcePaths.cloudVideoPath(f.etag);
                                files.add(f);
                            }
                        }
                        break;

                    case "header":

                        LocalDataJSONBean ld1 = scenario.data;
                        if (ld1.background_video != null && ValidationUtils.isStringNotEmpty(ld1.background_video.path)) {
                            String bgPath = FilePathUtil.resolvePath(ld1.background_video.path);
                            File bgFile = new File(bgPath);
                            if (bgFile.exists()) {
                                FileCloudBean f = new FileCloudBean();
                                f.absolute_path = bgFile.getAbsolutePath();
                                f.file_size = bgFile.length();
                                f.etag = FileMd5Util.getFileMd5(bgFile.getAbsolutePath());
                                f.path = ResourcePaths.cloudVideoPath(f.etag);
                                files.add(f);
                            }
                        }
                        break;

                    case "photo":

                        LocalDataJSONBean ld2 = scenario.data;
                        // ld2.photos must be non-null. A photo that exists with content is listed
                        // directly; otherwise a path containing /cloud is retried locally, first
                        // with every /cloud removed, then under the device folder.
                        for (LocalPhotoBean p : ld2.photos) {
                            String photoPath = FilePathUtil.resolvePath(p.path);
                            File photoFile = new File(photoPath);
                            if (photoFile.exists() && photoFile.length() > 0) {
                                FileCloudBean f = new FileCloudBean();
                                f.absolute_path = photoFile.getAbsolutePath();
                                f.file_size = photoFile.length();
                                f.etag = FileMd5Util.getFileMd5(photoFile.getAbsolutePath());
                                f.path = ResourcePaths.cloudPhotoPath(f.etag);
                                files.add(f);
                            } else if (photoPath.contains("/cloud")) {
                                // replaceAll takes a regular expression, but "/cloud" has no
                                // special characters, so every literal occurrence is removed:
                                // x/cloud/p/a.jpg becomes x/p/a.jpg.
                                String localpath = photoPath.replaceAll("/cloud", "");//本机地址
                                File f = new File(localpath);

                                // If the file with "/cloud" removed exists, it is added; otherwise
                                // the device-folder fallback is tried.
                                if (f.exists() && f.length() > 0) {
                                    FileCloudBean localBean = new FileCloudBean();
                                    localBean.absolute_path = f.getAbsolutePath();
                                    localBean.file_size = f.length();
                                    localBean.etag = FileMd5Util.getFileMd5(f.getAbsolutePath());
                                    localBean.path = ResourcePaths.cloudPhotoPath(localBean.etag);
                                    files.add(localBean);
                                } else {

                                    //在photos目录下按文件名查找本地副本
                                    String appStart = "colorv/photos/";
                                    // The second fallback keeps the path up to and including the
                                    // photos directory marker, then appends the device id and the
                                    // file name. The file name keeps its leading slash, so a path
                                    // ending in the marker followed by abc/img.jpg becomes the
                                    // marker, then the device id, then /img.jpg. A path without
                                    // the marker adds nothing.
                                    int start = localpath.indexOf(appStart);//开始目录
                                    if (start == -1) {

                                    } else {
                                        int end = start + appStart.length();

                                        String newLocalpath = localpath.substring(0, end);
                                        String fileName = localpath.substring(localpath.lastIndexOf("/"));

                                        newLocalpath += AppConfig.deviceId + fileName;
                                        File f2 = new File(newLocalpath);
                                        if (f2.exists() && f2.length() > 0) {
                                            FileCloudBean fileCloudBean = new FileCloudBean();
                                            // absolute_path is the built string itself here, while
                                            // the other entries use getAbsolutePath.
                                            fileCloudBean.absolute_path = newLocalpath;
                                            fileCloudBean.file_size = f2.length();
                                            fileCloudBean.etag = FileMd5Util.getFileMd5(f2.getAbsolutePath());
                                            fileCloudBean.path = ResourcePaths.cloudPhotoPath(fileCloudBean.etag);

                                            files.add(fileCloudBean);
                                        }
                                    }


                                }
                            }
                        }
                        // The photo scenario's background video is handled after its photos, in
                        // the same way as for header and text scenarios.
                        if (ld2.background_video != null && ValidationUtils.isStringNotEmpty(ld2.background_video.path)) {
                            String bgPath = FilePathUtil.resolvePath(ld2.background_video.path);
                            File bgFile = new File(bgPath);
                            if (bgFile.exists()) {
                                FileCloudBean f = new FileCloudBean();
                                f.absolute_path = bgFile.getAbsolutePath();
                                f.file_size = bgFile.length();
                                f.etag = FileMd5Util.getFileMd5(bgFile.getAbsolutePath());
                                f.path = ResourcePaths.cloudVideoPath(f.etag);
                                files.add(f);
                            }
                        }
                        break;

                    case "text":
                        LocalDataJSONBean ld3 = scenario.data;
                        if (ld3.background_video != null && ValidationUtils.isStringNotEmpty(ld3.background_video.path)) {
                            String bgPath = FilePathUtil.resolvePath(ld3.background_video.path);
                            File bgFile = new File(bgPath);
                            if (bgFile.exists()) {
                                FileCloudBean f = new FileCloudBean();
                                f.absolute_path = bgFile.getAbsolutePath();
                                f.file_size = bgFile.length();
                                f.etag = FileMd5Util.getFileMd5(bgFile.getAbsolutePath());
                                f.path = ResourcePaths.cloudVideoPath(f.etag);
                                files.add(f);
                            }
                        }
                        break;

                    case "video":

                        LocalDataJSONBean ld4 = scenario.data;
                        // Video scenarios contribute their clip under the video path of its etag;
                        // only existence is checked, so an empty clip is still listed.
                        String videoPath = FilePathUtil.resolvePath(ld4.path);
                        File videoFile = new File(videoPath);
                        if (videoFile.exists()) {
                            FileCloudBean f = new FileCloudBean();
                            f.absolute_path = videoFile.getAbsolutePath();
                            f.file_size = videoFile.length();
                            f.etag = FileMd5Util.getFileMd5(videoFile.getAbsolutePath());
                            f.path = ResourcePaths.cloudVideoPath(f.etag);
                            files.add(f);
                        }
                        break;

                    default:
                        //tail
                        break;
                }
            }
        }
        return files;
    }

    //获取相册草稿关联的文件
    public static List<FileCloudBean> collectDraftFiles(Draft draft) {

        // Lists the files of an album draft: the mv audio with its lyric files or else the plain
        // music, then records, selected media and the logo. The draft bean comes from the JSON
        // config, else from the ser file; with neither the result is null.
        String configPath = FilePathUtil.resolvePath(draft.getConfigPath());
        String serPath = FilePathUtil.resolvePath(draft.getSerPath());
        DraftBean draftBean = SlideCacheHandler.loadDraft(configPath);
        if (draftBean == null) {
            draftBean = (DraftBean) SlideCacheHandler.loadObject(serPath);
            if (draftBean == null) {
                return null;
            }
        }

        List<FileCloudBean> files = new ArrayList<>();

        //musics
        if (draftBean.isMvMusic && draftBean.mvMusicBean != null) {
            //mv音频及歌词文件
            String audioPath = FilePathUtil.resolvePath(draftBean.mvMusicBean.audio_path);
            // In mv mode only the mv track and its lyric files are listed and musicBeanList is
            // ignored, matching buildAlbumConfig, where the mv audio replaces the music list.
            File audioFile = new File(audioPath);
            if (audioFile.exists()) {
                FileCloudBean f = new FileCloudBean();
                f.absolute_path = audioFile.getAbsolutePath();
                f.file_size = audioFile.length();
                f.etag = FileMd5Util.getFileMd5(audioFile.getAbsolutePath());
                // The mv audio keeps its stored audio_path as upload path, the same path
                // buildAlbumConfig sends; the etag-based path is used only when that field is
                // null.
                if (draftBean.mvMusicBean.audio_path != null) {
                    f.path = draftBean.mvMusicBean.audio_path;
                } else {
                    f.path = ResourcePaths.cloudAudioPath(f.etag);
                }
                files.add(f);
            }

            // krc and lrc files are listed independently here, so both are uploaded when both
            // exist, while buildAlbumConfig names only one of them as lyrics.
            if (ValidationUtils.isStringNotEmpty(draftBean.mvMusicBean.krc_path)) {
                String krcPath = FilePathUtil.resolvePath(draftBean.mvMusicBean.krc_path);
                File krcFile = new File(krcPath);
                if (krcFile.exists()) {
                    FileCloudBean f = new FileCloudBean();
                    f.absolute_path = krcFile.getAbsolutePath();
                    f.file_size = krcFile.length();
                    f.etag = FileMd5Util.getFileMd5(krcFile.getAbsolutePath());
                    f.path = FilePathUtil.stripBasePrefix(draftBean.mvMusicBean.krc_path);
                    files.add(f);
                }
            }

            if (ValidationUtils.isStringNotEmpty(draftBean.mvMusicBean.lrc_path)) {
                String lrcPath = FilePathUtil.resolvePath(draftBean.mvMusicBean.lrc_path);
                File lrcFile = new File(lrcPath);
                if (lrcFile.exists()) {
                    FileCloudBean f = new FileCloudBean();
                    f.absolute_path = lrcFile.getAbsolutePath();
                    f.file_size = lrcFile.length();
                    f.etag = FileMd5Util.getFileMd5(lrcFile.getAbsolutePath());
                    f.path = FilePathUtil.stripBasePrefix(draftBean.mvMusicBean.lrc_path);
                    files.add(f);
                }
            }

            if (ValidationUtils.isStringNotEmpty(draftBean.mvMusicBean.krc_jieba_path)) {
                File extraFile = new File(FilePathUtil.resolvePath(draftBean.mvMusicBean.krc_jieba_path));
                if (extraFile.exists()) {
                    FileCloudBean f = new FileCloudBean();
                    f.absolute_path = extraFile.getAbsolutePath();
                    f.file_size = extraFile.length();
                    f.etag = FileMd5Util.getFileMd5(extraFile.getAbsolutePath());
                    f.path = FilePathUtil.stripBasePrefix(draftBean.mvMusicBean.krc_jieba_path);
                    files.add(f);
                }
            }

            if (ValidationUtils.isStringNotEmpty(draftBean.mvMusicBean.lrc_jieba_path)) {
                File extraFile = new File(FilePathUtil.resolvePath(draftBean.mvMusicBean.lrc_jieba_path));
                if (extraFile.exists()) {
                    FileCloudBean f = new FileCloudBean();
                    f.absolute_path = extraFile.getAbsolutePath();
                    f.file_size = extraFile.length();
                    f.etag = FileMd5Util.getFileMd5(extraFile.getAbsolutePath());
                    f.path = FilePathUtil.stripBasePrefix(draftBean.mvMusicBean.lrc_jieba_path);
                    files.add(f);
                }
            }
        } else {
            // Each music path is resolved before the existence test; a missing file adds nothing
            // and the loop continues.
            if (ValidationUtils.isCollectionNotEmpty(draftBean.musicBeanList)) {
                for (MusicBean music : draftBean.musicBeanList) {
                    FileCloudBean f = new FileCloudBean();
                    File musicFile = new File(FilePathUtil.resolvePath(music.musicPath));
                    if (musicFile.exists()) {
                        f.absolute_path = musicFile.getAbsolutePath();
                        f.file_size = musicFile.length();
                        f.etag = FileMd5Util.getFileMd5(musicFile.getAbsolutePath());
                        f.path = ResourcePaths.cloudAudioPath(f.etag);
                        files.add(f);
                    }
                }
            }
        }

        //records
        if (ValidationUtils.isCollectionNotEmpty(draftBean.recordBeanList)) {
            // Records become aac uploads keyed by etag, the same paths buildAlbumConfig writes
            // into param.records.
            for (RecordBean record : draftBean.recordBeanList) {
                FileCloudBean f = new FileCloudBean();
                String recordPath = FilePathUtil.resolvePath(record.path);
                File recordFile = new File(recordPath);
                if (recordFile.exists()) {
                    f.absolute_path = recordFile.getAbsolutePath();
                    f.file_size = recordFile.length();
                    f.etag = FileMd5Util.getFileMd5(recordFile.getAbsolutePath());
                    f.path = ResourcePaths.cloudAacPath(f.etag);
                    files.add(f);
                }
            }
        }

        //medias
        List<MediaInfo> medias = draftBean.selectMediaList;
        if (ValidationUtils.isCollectionNotEmpty(medias)) {
            for (MediaInfo m : medias) {
                if (m.type.equals("type_photo")) {
                    // The file is chosen as buildAlbumConfig chooses it, temp before crop for
                    // photos and temp before original for videos, so etags and upload paths agree;
                    // these paths are used without resolvePath.
                    String photoPath = ValidationUtils.isStringNotEmpty(m.imageTempPath) ? m.imageTempPath : m.imageCropPath;
                    if (ValidationUtils.isStringNotEmpty(photoPath)) {
                        File photoFile = new File(photoPath);
                        if (photoFile.exists()) {
                            FileCloudBean f = new FileCloudBean();
                            f.absolute_path = photoFile.getAbsolutePath();
                            f.etag = FileMd5Util.getFileMd5(photoFile.getAbsolutePath());
                            f.file_size = photoFile.length();
                            f.path = ResourcePaths.cloudPhotoPath(f.etag);
                            files.add(f);
                        }
                    }

                } else if (m.type.equals("type_video")) {
                    String videoPath = ValidationUtils.isStringNotEmpty(m.videoTempPath) ? m.videoTempPath : m.videoPath;
                    if (ValidationUtils.isStringNotEmpty(videoPath)) {
                        File videoFile = new File(videoPath);
                        if (videoFile.exists()) {
                            FileCloudBean f = new FileCloudBean();
                            f.absolute_path = videoFile.getAbsolutePath();
                            f.etag = FileMd5Util.getFileMd5(videoFile.getAbsolutePath());
                            f.file_size = videoFile.length();
                            f.path = ResourcePaths.cloudVideoPath(f.etag);
                            files.add(f);
                        }
                    }
                }
            }
        }

        //logo
        if (draft.getLogoPath() != null) {
            // There is no http test here, unlike getDraftConfigFiles; only the existence of the
            // resolved path decides, and the upload path is the stored logo path.
            String logoPath = FilePathUtil.resolvePath(draft.getLogoPath());
            File logoFile = new File(logoPath);
            if (logoFile.exists()) {
                FileCloudBean f = new FileCloudBean();
                f.absolute_path = logoFile.getAbsolutePath();
                f.etag = FileMd5Util.getFileMd5(logoFile.getAbsolutePath());
                f.file_size = logoFile.length();
                f.path = draft.getLogoPath();
                files.add(f);
            }
        }
        return files;
    }

    //获取视频cache下面的文件
    public static List<FileCloudBean> getVideoConfigFiles(Video video) {
        // Picks the film config for a video: the stored path if it ends in .json and is valid,
        // else the json beside the mp4; if that is valid it becomes the video's config path,
        // otherwise the ser beside the mp4 is used. If even that is not valid the result is null.
        String configPath = FilePathUtil.resolvePath(video.getConfigPath());
        if (!configPath.endsWith(".json") || !FileUtil.isValidFile(configPath)) {
            configPath = FilePathUtil.resolvePath(video.getMp4Path().replace(".mp4", ".json"));
        }
        if (FileUtil.isValidFile(configPath)) {
            // The Video object is changed in memory to the prefix-stripped path; no DAO call
            // follows in this method, so saving it is left to the caller.
            video.setConfigPath(FilePathUtil.stripBasePrefix(configPath));
        } else {
            configPath = FilePathUtil.resolvePath(video.getMp4Path().replace(".mp4", ".ser"));
        }
        if (!FileUtil.isValidFile(configPath)) {
            return null;
        }
        List<FileCloudBean> files = getFilmCloudFiles(configPath);
        if (files == null) {
            return null;
        }
        // Logo handling matches getDraftConfigFiles: local logos only, uploaded under their stored
        // path.
        if (ValidationUtils.isStringNotEmpty(video.getLogoPath()) && !video.getLogoPath().startsWith("http")) {

            String logoPath = FilePathUtil.resolvePath(video.getLogoPath());
            File logoFile = new File(logoPath);
            if (logoFile.exists()) {
                FileCloudBean f = new FileCloudBean();
                f.absolute_path = logoFile.getAbsolutePath();
                f.etag = FileMd5Util.getFileMd5(logoFile.getAbsolutePath());
                f.file_size = logoFile.length();
                f.path = video.getLogoPath();
                files.add(f);
            }
        }
        // The rendered mp4 is added last, under its stored mp4 path rather than one built from its
        // etag.
        if (ValidationUtils.isStringNotEmpty(video.getMp4Path())) {
            String mp4Path = FilePathUtil.resolvePath(video.getMp4Path());
            File mp4File = new File(mp4Path);
            if (mp4File.exists()) {
                FileCloudBean fvideo = new FileCloudBean();
                fvideo.absolute_path = mp4File.getAbsolutePath();
                fvideo.etag = FileMd5Util.getFileMd5(mp4File.getAbsolutePath());
                fvideo.file_size = mp4File.length();
                fvideo.path = video.getMp4Path();
                files.add(fvideo);
            }
        }
        return files;
    }

    /**
     * Album counterpart of getVideoConfigFiles: loads the DraftBean of a rendered album video with
     * the same json-then-ser choice as buildVideoConfig, lists the same kinds of files as
     * collectDraftFiles and adds the mp4. Returns null when neither file yields a draft bean.
     */
    public static List<FileCloudBean> collectVideoFiles(Video video) {

        //config || ser
        String configPath = FilePathUtil.resolvePath(video.getConfigPath());
        if (!configPath.endsWith(".json") || !FileUtil.isValidFile(configPath)) {
            configPath = FilePathUtil.resolvePath(video.getMp4Path().replace(".mp4", ".json"));
        }
        String serPath = FilePathUtil.resolvePath(video.getMp4Path().replace(".mp4", ".ser"));
        DraftBean draftBean = SlideCacheHandler.loadDraft(configPath);

        if (draftBean == null) {
            // 如果JSON源数据缓存文件丢失，尝试从SER文件中读取缓存数据
            draftBean = (DraftBean) SlideCacheHandler.loadObject(serPath);
            if (draftBean == null) {
                return null;
            }
        }

        List<FileCloudBean> files = new ArrayList<>();

        //musics
        if (draftBean.isMvMusic && draftBean.mvMusicBean != null) {
            //mv音频及歌词文件
            String audioPath = FilePathUtil.resolvePath(draftBean.mvMusicBean.audio_path);
            File audioFile = new File(audioPath);
            if (audioFile.exists()) {
                FileCloudBean f = new FileCloudBean();
                f.absolute_path = audioFile.getAbsolutePath();
                f.file_size = audioFile.length();
                f.etag = FileMd5Util.getFileMd5(audioFile.getAbsolutePath());
                if (draftBean.mvMusicBean.audio_path != null) {
                    f.path = draftBean.mvMusicBean.audio_path;
                } else {
                    f.path = ResourcePaths.cloudAudioPath(f.etag);
                }
                files.add(f);
            }

            if (ValidationUtils.isStringNotEmpty(draftBean.mvMusicBean.krc_path)) {
                String krcPath = FilePathUtil.resolvePath(draftBean.mvMusicBean.krc_path);
                File krcFile = new File(krcPath);
                if (krcFile.exists()) {
                    FileCloudBean f = new FileCloudBean();
                    f.absolute_path = krcFile.getAbsolutePath();
                    f.file_size = krcFile.length();
                    f.etag = FileMd5Util.getFileMd5(krcFile.getAbsolutePath());
                    f.path = FilePathUtil.stripBasePrefix(draftBean.mvMusicBean.krc_path);
                    files.add(f);
                }
            }

            if (ValidationUtils.isStringNotEmpty(draftBean.mvMusicBean.lrc_path)) {
                String lrcPath = FilePathUtil.resolvePath(draftBean.mvMusicBean.lrc_path);
                File lrcFile = new File(lrcPath);
                if (lrcFile.exists()) {
                    FileCloudBean f = new FileCloudBean();
                    f.absolute_path = lrcFile.getAbsolutePath();
                    f.file_size = lrcFile.length();
                    f.etag = FileMd5Util.getFileMd5(lrcFile.getAbsolutePath());
                    f.path = FilePathUtil.stripBasePrefix(draftBean.mvMusicBean.lrc_path);
                    files.add(f);
                }
            }

            if (ValidationUtils.isStringNotEmpty(draftBean.mvMusicBean.krc_jieba_path)) {
                File extraFile = new File(FilePathUtil.resolvePath(draftBean.mvMusicBean.krc_jieba_path));
                if (extraFile.exists()) {
                    FileCloudBean f = new FileCloudBean();
                    f.absolute_path = extraFile.getAbsolutePath();
                    f.file_size = extraFile.length();
                    f.etag = FileMd5Util.getFileMd5(extraFile.getAbsolutePath());
                    f.path = FilePathUtil.stripBasePrefix(draftBean.mvMusicBean.krc_jieba_path);
                    files.add(f);
                }
            }

            if (ValidationUtils.isStringNotEmpty(draftBean.mvMusicBean.lrc_jieba_path)) {
                File extraFile = new File(FilePathUtil.resolvePath(draftBean.mvMusicBean.lrc_jieba_path));
                if (extraFile.exists()) {
                    FileCloudBean f = new FileCloudBean();
                    f.absolute_path = extraFile.getAbsolutePath();
                    f.file_size = extraFile.length();
                    f.etag = FileMd5Util.getFileMd5(extraFile.getAbsolutePath());
                    f.path = FilePathUtil.stripBasePrefix(draftBean.mvMusicBean.lrc_jieba_path);
                    files.add(f);
                }
            }
        } else {
            if (ValidationUtils.isCollectionNotEmpty(draftBean.musicBeanList)) {
                for (MusicBean music : draftBean.musicBeanList) {
                    FileCloudBean f = new FileCloudBean();
                    // A null music path becomes empty because new File(null) throws. The raw path
                    // is tried first and the resolved one only when the raw file is missing.
                    String musicPath = music.musicPath == null ? "" : music.musicPath;
                    File musicFile = new File(musicPath);
                    if (musicFile.exists()) {
                        f.absolute_path = musicFile.getAbsolutePath();
                        f.file_size = musicFile.length();
                        f.etag = FileMd5Util.getFileMd5(musicFile.getAbsolutePath());
                        f.path = ResourcePaths.cloudAudioPath(f.etag);
                        files.add(f);
                    } else {
                        musicPath = FilePathUtil.resolvePath(musicPath);
                        musicFile = new File(musicPath);
                        if (musicFile.exists()) {
                            f.absolute_path = musicFile.getAbsolutePath();
                            f.file_size = musicFile.length();
                            f.etag = FileMd5Util.getFileMd5(musicFile.getAbsolutePath());
                            f.path = ResourcePaths.cloudAudioPath(f.etag);
                            files.add(f);
                        }
                    }
                }
            }
        }

        //records
        if (ValidationUtils.isCollectionNotEmpty(draftBean.recordBeanList)) {
            for (RecordBean record : draftBean.recordBeanList) {
                FileCloudBean f = new FileCloudBean();

                String recordPath = FilePathUtil.resolvePath(record.path);
                File recordFile = new File(recordPath);
                // Unlike collectDraftFiles, empty record files are skipped here, as
                // recordsToCloudAudios also skips them.
                if (recordFile.exists() && recordFile.length() > 0) {
                    f.absolute_path = recordFile.getAbsolutePath();
                    f.file_size = recordFile.length();
                    f.etag = FileMd5Util.getFileMd5(recordFile.getAbsolutePath());
                    f.path = ResourcePaths.cloudAacPath(f.etag);
                    files.add(f);
                }
            }
        }

        //medias
        List<MediaInfo> medias = draftBean.selectMediaList;
        if (ValidationUtils.isCollectionNotEmpty(medias)) {
            for (MediaInfo m : medias) {
                if (m.type.equals("type_photo")) {
                    String photoPath = ValidationUtils.isStringNotEmpty(m.imageTempPath) ? m.imageTempPath : m.imageCropPath;
                    if (ValidationUtils.isStringNotEmpty(photoPath)) {
                        File photoFile = new File(photoPath);
                        if (photoFile.exists()) {
                            FileCloudBean f = new FileCloudBean();
                            f.absolute_path = photoFile.getAbsolutePath();
                            f.etag = FileMd5Util.getFileMd5(photoFile.getAbsolutePath());
                            f.file_size = photoFile.length();
                            f.path = ResourcePaths.cloudPhotoPath(f.etag);
                            files.add(f);
                        }
                    }

                } else if (m.type.equals("type_video")) {
                    String videoPath = ValidationUtils.isStringNotEmpty(m.videoTempPath) ? m.videoTempPath : m.videoPath;
                    if (ValidationUtils.isStringNotEmpty(videoPath)) {
                        File videoFile = new File(videoPath);
                        if (videoFile.exists()) {
                            FileCloudBean f = new FileCloudBean();
                            f.absolute_path = videoFile.getAbsolutePath();
                            f.etag = FileMd5Util.getFileMd5(videoFile.getAbsolutePath());
                            f.file_size = videoFile.length();
                            f.path = ResourcePaths.cloudVideoPath(f.etag);
                            files.add(f);
                        }
                    }
                }
            }
        }

        //logo
        if (video.getLogoPath() != null) {
            String logoPath = FilePathUtil.resolvePath(video.getLogoPath());
            File logoFile = new File(logoPath);
            if (logoFile.exists()) {
                FileCloudBean f = new FileCloudBean();
                f.absolute_path = logoFile.getAbsolutePath();
                f.etag = FileMd5Util.getFileMd5(logoFile.getAbsolutePath());
                f.file_size = logoFile.length();
                f.path = video.getLogoPath();
                files.add(f);
            }
        }

        //mp4
        if (video.getMp4Path() != null) {
            // The mp4 is added whenever its path is non-null and the resolved file exists, under
            // the stored mp4 path.
            String mp4Path = FilePathUtil.resolvePath(video.getMp4Path());
            File mp4File = new File(mp4Path);
            if (mp4File.exists()) {
                FileCloudBean f = new FileCloudBean();
                f.absolute_path = mp4File.getAbsolutePath();
                f.etag = FileMd5Util.getFileMd5(mp4File.getAbsolutePath());
                f.file_size = mp4File.length();
                f.path = video.getMp4Path();
                files.add(f);
            }
        }
        return files;
    }

    /**
     * Turns a cloud film JSON into a local draft in three steps: parse, start resource downloads
     * through ResourceVerifier, then save. A parse failure returns early and leaves the draft and
     * its files untouched.
     */
    public static void saveDraftFilm(Draft draft, String json, String resolveBasePath, ResourceVerifier.DownloadCallback callback) {
        //1.从json恢复到shortFilmCache
        //2.下载资源
        //3.保存到本地
        ShortFilmCache shortFilmCache = parseShortFilmCache(json);
        if (shortFilmCache == null) {
            return;
        }
        // The cache is saved after downloadScenarios is called, with the local paths the
        // conversion produced.
        ResourceVerifier.downloadScenarios(shortFilmCache.mShortFilmJSON, resolveBasePath, callback);

        String configPath = FilePathUtil.resolvePath(draft.getConfigPath());
        String serPath = FilePathUtil.resolvePath(draft.getSerPath());

        //保存json
        ShortFilmCacheStore.getInstance().saveCacheToFile(shortFilmCache, configPath);
        // The ser copy holds the same content as the config, so the readers that fall back to the
        // ser path, such as buildFilmConfig and getDraftConfigFiles, find the same film.
        FileUtil.INS.copyFile(configPath, serPath, true);

        //每次生成之后config_etag改变
        draft.setConfigEtag(FileMd5Util.getFileMd5(configPath));
        draft.setUploadedCloudStorage(Boolean.FALSE);
        draft.setSlideType(4396);
        draft.setSavedAt(new Date());
        DraftDao.getInstance().createOrUpdate(draft);
    }

    /**
     * Video counterpart of saveDraftFilm: parses, starts downloads, copies the video's duration
     * into the film bean and saves the cache. A parse failure returns early with the video
     * untouched.
     */
    public static void saveVideoFilm(Video video, String json, String resolveBasePath, ResourceVerifier.DownloadCallback callback) {
        //1.从json恢复到shortFilmCache
        //2.下载资源
        //3.保存到本地
        ShortFilmCache shortFilmCache = parseShortFilmCache(json);
        if (shortFilmCache == null) {
            return;
        }
        ResourceVerifier.downloadScenarios(shortFilmCache.mShortFilmJSON, resolveBasePath, callback);
        shortFilmCache.mShortFilmJSON.videoDuration = video.getDuration();
        String configPath = video.getConfigPath();
        // A config path that is empty or lacks the .json suffix is replaced by the mp4 path with
        // .mp4 swapped for .json, so a/b.mp4 gives a/b.json; the unresolved form is what gets
        // stored on the video.
        if (ValidationUtils.isStringEmpty(configPath) || !configPath.endsWith(".json")) {
            configPath = video.getMp4Path().replace(".mp4", ".json");
        }
        //保存json
        ShortFilmCacheStore.getInstance().saveCacheToFile(shortFilmCache, FilePathUtil.resolvePath(configPath));

        video.setConfigPath(configPath);
        video.setConfigEtag(FileMd5Util.getFileMd5(FilePathUtil.resolvePath(configPath)));
        // The video is re-tagged as race "video" and slide type 5, so buildVideoConfig and
        // getVideoCloudFiles treat it as a film afterwards, and is then created or updated through
        // VideoDao.
        video.setCreatedAt(new Date());
        video.setRace("video");
        video.setSlideType(5);
        VideoDao.getInstance().createOrUpdateVideo(video);
    }

    /**
     * Prepares upload entries for picked media: each photo yields one bean holding its thumbnail
     * (logo) and its full image, each video one bean holding its thumbnail and the clip. Photos
     * whose image cannot be found are skipped. The MediaInfo beans are updated in place with the
     * thumbnail and temp image paths produced here.
     */
    public static List<MaterialPrepareBean> prepareMaterials(List<MediaInfo> medias) {
        List<MaterialPrepareBean> files = new ArrayList<>();
        if (ValidationUtils.isCollectionEmpty(medias)) {
            return files;
        }
        for (MediaInfo m : medias) {
            if (m.type.equals("type_photo")) {
                boolean needScale = false;
                MaterialPrepareBean f = new MaterialPrepareBean();
                // The stored thumbnail is used if valid; otherwise PhotoUtil.scaleAndRecordSize
                // makes one from the original image with 1280 and it is saved back on the
                // MediaInfo. If the original is not valid either, logoPath keeps its earlier
                // value, which may be null.
                String logoPath = ValidationUtils.isStringNotEmpty(m.logoPath) ? m.logoPath : null;
                if (ValidationUtils.isStringEmpty(logoPath) || !FileUtil.isValidFile(logoPath)) {
                    if (FileUtil.isValidFile(m.imagePath)) {
                        logoPath = PhotoUtil.scaleAndRecordSize(m.imagePath, 1280, m, true);
                        m.logoPath = logoPath;
                    }
                }
                if (logoPath != null) {
                    File file = new File(logoPath);
                    if (file.exists()) {
                        // A file over 4 * 1024 * 1024 = 4,194,304 bytes is replaced by a material
                        // copy whose dimensions are read back from the new file; a smaller file
                        // keeps the dimensions recorded on the MediaInfo.
                        if (file.length() > 4 * 1024 * 1024) {
                            //限制在4M以内的尺寸
                            m.logoPath = PhotoUtil.getMaterialImagePath(m.logoPath, m.logoWidth, m.logoHeight);
                            f.logo_width = ImageUtil.INS.getBitmapOption(m.logoPath).outWidth;
                            f.logo_height = ImageUtil.INS.getBitmapOption(m.logoPath).outHeight;
                            needScale = true;
                        }
                        if (needScale) {
                            File logoFile = new File(m.logoPath);
                            if (logoFile.exists()) {
                                f.logo_absolute_path = logoFile.getAbsolutePath();
                                f.logo_etag = FileMd5Util.getFileMd5(m.logoPath);
                                // png files get the png material path and every other file the
                                // photo material path, both built from the etag.
                                if (f.logo_absolute_path != null && f.logo_absolute_path.toLowerCase().endsWith(".png")) {
                                    f.logo_path = ResourcePaths.materialPngPath(f.logo_etag);
                                } else {
                                    f.logo_path = ResourcePaths.materialPhotoPath(f.logo_etag);
                                }
                                f.logo_size = logoFile.length();
                            }
                        } else {
                            f.logo_absolute_path = file.getAbsolutePath();
                            f.logo_height = m.logoHeight;
                            f.logo_width = m.logoWidth;
                            f.logo_etag = FileMd5Util.getFileMd5(logoPath);
                            f.logo_size = file.length();
                            if (f.logo_absolute_path != null && f.logo_absolute_path.toLowerCase().endsWith(".png")) {
                                f.logo_path = ResourcePaths.materialPngPath(f.logo_etag);
                            } else {
                                f.logo_path = ResourcePaths.materialPhotoPath(f.logo_etag);
                            }
                        }
                    }
                }

                // needScale is reset because the same flag is reused for the full image below.
                needScale = false;
                // The full image prefers the temp image, then the crop; if neither is valid a copy
                // is made from the original with 4096 and stored as imageTempPath. A null path
                // skips this media entirely, its logo part included.
                String photoPath = ValidationUtils.isStringNotEmpty(m.imageTempPath) ? m.imageTempPath : m.imageCropPath;
                if (!FileUtil.isValidFile(photoPath)) {
                    if (FileUtil.isValidFile(m.imagePath)) {
                        photoPath = PhotoUtil.scaleAndRecordSize(m.imagePath, 4096, m, false);
                        m.imageTempPath = photoPath;
                    }
                }
                if (photoPath == null) {
                    continue;
                }
                File photoFile = new File(photoPath);
                if (photoFile.exists()) {
                    // Same 4 MiB rule as for the thumbnail: a larger file is replaced by a
                    // material copy, and the entry then describes that copy.
                    if (photoFile.length() > 4 * 1024 * 1024) {
                        //限制在4M以内的尺寸
                        m.imageTempPath = PhotoUtil.getMaterialImagePath(photoPath, m.width, m.height);
                        f.width = ImageUtil.INS.getBitmapOption(m.imageTempPath).outWidth;
                        f.height = ImageUtil.INS.getBitmapOption(m.imageTempPath).outHeight;
                        needScale = true;
                    }
                    if (needScale) {
                        File ff = new File(m.imageTempPath);
                        if (photoFile.exists()) {
                            f.absolute_path = ff.getAbsolutePath();
                            f.etag = FileMd5Util.getFileMd5(ff.getAbsolutePath());
                            f.file_size = ff.length();
                            f.kind = 0;
                            if (f.absolute_path != null && f.absolute_path.toLowerCase().endsWith(".png")) {
                                f.path = ResourcePaths.materialPngPath(f.etag);
                            } else {
                                f.path = ResourcePaths.materialPhotoPath(f.etag);
                            }
                        }
                    } else {
                        f.width = ImageUtil.INS.getBitmapOption(m.imageTempPath).outWidth;
                        f.height = ImageUtil.INS.getBitmapOption(m.imageTempPath).outHeight;
                        f.absolute_path = photoFile.getAbsolutePath();
                        f.etag = FileMd5Util.getFileMd5(photoFile.getAbsolutePath());
                        f.file_size = photoFile.length();
                        f.kind = 0;
                        f.path = ResourcePaths.materialPhotoPath(f.etag);
                    }
                    // The bean is added before the GPS read, so an unreadable EXIF only leaves
                    // latitude and longitude unset; the IOException is logged.
                    files.add(f);
                    try {
                        ExifInterface exifInterface = new ExifInterface(photoFile.getAbsolutePath());
                        f.latitude = GPSUtils.Companion.parseCoordinate(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
                        f.longitude = GPSUtils.Companion.parseCoordinate(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
                    } catch (IOException e) {
                        LogUtil.error(e);
                    }
                }
            } else if (m.type.equals("type_video")) {
                // A video without a valid thumbnail gets one from MediaThumbUtil first; the logo
                // fields then describe that image.
                MaterialPrepareBean f = new MaterialPrepareBean();
                if (!FileUtil.isValidFile(m.imagePath)) {
                    MediaThumbUtil.prepareVideoThumbnail(m);
                }

                String logoPath = m.imagePath;
                if (ValidationUtils.isStringEmpty(logoPath)) {
                    return null;
                }
                f.logo_etag = FileMd5Util.getFileMd5(logoPath);
                if (logoPath.endsWith(".png")) {
                    f.logo_path = ResourcePaths.materialPngPath(f.logo_etag);
                } else {
                    f.logo_path = ResourcePaths.materialPhotoPath(f.logo_etag);
                }
                f.logo_width = ImageUtil.INS.getBitmapOption(logoPath).outWidth;
                f.logo_height = ImageUtil.INS.getBitmapOption(logoPath).outHeight;

                // The temp video is used only if FileUtil accepts it; otherwise the original video
                // path.
                String videoPath = FileUtil.isValidFile(m.videoTempPath) ? m.videoTempPath : m.videoPath;
                if (ValidationUtils.isStringEmpty(videoPath)) {
                    return null;
                }
                File videoFile = new File(videoPath);
                if (videoFile.exists()) {
                    f.etag = FileMd5Util.getFileMd5(videoPath);
                    // The material path keeps the source extension including its dot, so clip.mov
                    // gives .mov; the path must contain a dot, since lastIndexOf returning -1
                    // makes substring throw.
                    f.path = ResourcePaths.materialVideoPath(f.etag, videoPath.substring(videoPath.lastIndexOf(".")));
                    f.file_size = videoFile.length();
                    f.absolute_path = videoFile.getAbsolutePath();
                    // kind is 0 for photo entries, 1 for video entries and 2 for audio entries in
                    // prepareMusicMaterials.
                    f.kind = 1;
                    f.width = m.width;
                    f.height = m.height;
                    f.duration = m.duration;
                    try {
                        ExifInterface exifInterface = new ExifInterface(videoFile.getAbsolutePath());
                        f.latitude = GPSUtils.Companion.parseCoordinate(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
                        f.longitude = GPSUtils.Companion.parseCoordinate(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
                    } catch (IOException e) {
                        LogUtil.error(e);
                    }
                    files.add(f);
                }
            }
        }
        return files;
    }


    /**
     * Converts an ae scenario: the text and mask videos are re-keyed to video paths built from
     * their file etags, and the optional background video and the cover follow the same rules as
     * the other converters. conf and transition are copied only when present, with no default conf
     * and no etag fill-in.
     */
    public static CloudScenariosInfo toCloudCustomScenario(LocalScenariosJSONBean local) {
        LocalDataJSONBean ld = local.data;
        CloudCustomScenariosInfo c = new CloudCustomScenariosInfo();
        c.type = local.type;
        CloudCustomDataInfo cd = new CloudCustomDataInfo();
        cd.text_video_etag = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(ld.text_video));
        cd.mask_video_etag = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(ld.mask_video));
        cd.text_video = ResourcePaths.cloudVideoPath(cd.text_video_etag);
        cd.mask_video = ResourcePaths.cloudVideoPath(cd.mask_video_etag);
        if (ld.background_video != null && ValidationUtils.isStringNotEmpty(ld.background_video.path)) {

            // The background video object is shared with the local bean, not copied, so assigning
            // the cloud path also rewrites the path in the caller's film bean. Its etag must
            // already be set, since the cloud path is built from it.
            cd.background_video = ld.background_video;
            cd.background_video.path = ResourcePaths.cloudVideoPath(ld.background_video.etag);
        }

        if (ValidationUtils.isStringNotEmpty(ld.filter)) {
            cd.filter = ld.filter;
        }
        // A cover starting with http is sent as logo_url; a local cover is hashed after resolving
        // and sent as the photo path of its etag.
        if (ValidationUtils.isStringNotEmpty(local.vista_path)) {
            if (local.vista_path.startsWith("http")) {
                cd.logo_url = local.vista_path;
            } else {
                cd.logo_path = local.vista_path;
                cd.logo_etag = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(cd.logo_path));
                cd.logo_path = ResourcePaths.cloudPhotoPath(cd.logo_etag);
            }
        }
        c.data = cd;
        if (local.templateConf != null) {
            c.conf = local.templateConf;
        }
        if (local.templateTransition != null) {
            c.transition = local.templateTransition;
        }
        return c;
    }

    public static LocalScenariosJSONBean toLocalCustomScenario(CloudScenariosInfo c) {
        // Reverses toCloudCustomScenario; c must be a CloudCustomScenariosInfo with non-null data.
        // The background video object is taken over from the cloud bean and its path resolved in
        // place.
        CloudCustomScenariosInfo cc = (CloudCustomScenariosInfo) c;
        CloudCustomDataInfo cd = cc.data;
        LocalScenariosJSONBean local = new LocalScenariosJSONBean();
        local.type = "ae";
        LocalDataJSONBean ld = new LocalDataJSONBean();
        ld.text_video = FilePathUtil.resolvePath(cd.text_video);
        ld.mask_video = FilePathUtil.resolvePath(cd.mask_video);
        if (cd.background_video != null && ValidationUtils.isStringNotEmpty(cd.background_video.path)) {
            ld.background_video = cd.background_video;
            ld.background_video.path = FilePathUtil.resolvePath(ld.background_video.path);
        }

        if (ValidationUtils.isStringNotEmpty(cd.filter)) {
            ld.filter = cd.filter;
        }
        local.data = ld;

        if (cc.conf != null) {
            local.templateConf = cc.conf;
        }

        if (cc.transition != null) {
            local.templateTransition = cc.transition;
        }

        // logo_url wins as cover; otherwise the resolved logo_path becomes the cover, even when no
        // logo_path was sent.
        if (ValidationUtils.isStringNotEmpty(cc.data.logo_url)) {
            local.vista_path = cc.data.logo_url;
        } else {
            String coverPath = FilePathUtil.resolvePath(cc.data.logo_path);
            local.vista_path = coverPath;
        }

        return local;
    }

    public static CloudVideoScenariosInfo toCloudVideoScenario(LocalScenariosJSONBean local) {
        // The etag is ld.md5 when present, else the digest of ld.path as stored, and the cloud
        // path comes from that etag. size is the value getVideoDuration returns for the clip, and
        // length is end minus start, so start 2.5 and end 8.0 give 5.5.
        LocalDataJSONBean ld = local.data;
        CloudVideoScenariosInfo s = new CloudVideoScenariosInfo();
        s.type = local.type;

        CloudVideoInfo d = new CloudVideoInfo();
        d.start = ld.start;
        d.end = ld.end;
        d.volume = ld.volume;
        if (ValidationUtils.isStringNotEmpty(ld.md5)) {
            d.etag = ld.md5;
        } else {
            d.etag = FileMd5Util.getFileMd5(ld.path);
        }
        d.path = ResourcePaths.cloudVideoPath(d.etag);
        d.size = getVideoDuration(ld.path);
        d.length = ld.end - ld.start;

        d.material_id = ld.material_id;
        d.material_code = ld.material_code;
        d.material_user_name_zh = ld.material_user_name_zh;
        d.material_user_name_en = ld.material_user_name_en;
        d.width_pixel = ld.width_pixel;
        d.height_pixel = ld.height_pixel;
        // The cast to int truncates toward zero, so 90.0 stays 90 and 1.9 becomes 1.
        d.rotate = (int) ld.rotate;

        d.bit_rate = ld.bit_rate;
        d.start = ld.start;
        d.end = ld.end;
        // The text overlay and the crop rect are copied into fresh cloud objects, field by field,
        // only when present.
        if (ld.text != null) {
            d.text = new CloudBiliTextInfo();
            d.text.font = ld.text.fontInfo;
            d.text.text_color = ld.text.text_color;
            d.text.content = ld.text.content;
            d.text.style = ld.text.style;
        }

        if (ld.rect != null) {
            d.rect = new CloudRect();
            d.rect.x = ld.rect.x;
            d.rect.y = ld.rect.y;
            d.rect.w = ld.rect.w;
            d.rect.h = ld.rect.h;
        }

        if (ValidationUtils.isStringNotEmpty(ld.filter)) {
            d.filter = ld.filter;
        }

        if (ValidationUtils.isStringNotEmpty(local.vista_path)) {
            if (local.vista_path.startsWith("http")) {
                d.logo_url = local.vista_path;
            } else {
                d.logo_path = local.vista_path;
                d.logo_etag = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(d.logo_path));
                d.logo_path = ResourcePaths.cloudPhotoPath(d.logo_etag);
            }
        }


        s.data = d;
        // With no conf on the scenario the normal conf from TemplateConfigManager is used. A
        // missing conf etag is then filled from the resolved conf path, which also writes into
        // local.templateConf when that object was reused.
        if (local.templateConf != null) {
            s.conf = local.templateConf;
        } else {
            s.conf = TemplateConfigManager.getInstance().getNormalConf();
        }

        if (ValidationUtils.isStringEmpty(s.conf.etag)) {
            s.conf.etag = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(s.conf.path));
        }

        // The transition is optional; when present it is the same object as the local one, and its
        // missing etag is filled from its resolved path.
        if (local.templateTransition != null) {
            s.transition = local.templateTransition;

            if (ValidationUtils.isStringEmpty(s.transition.etag)) {
                s.transition.etag = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(s.transition.path));
            }
        }
        return s;
    }

    public static LocalScenariosJSONBean toLocalVideoScenario(CloudScenariosInfo c) {
        // Reverses toCloudVideoScenario: the cloud path is resolved to a local one and the etag is
        // kept. The rect object is taken over by reference, and a missing conf falls back to the
        // normal conf.
        LocalScenariosJSONBean local = new LocalScenariosJSONBean();
        local.type = "video";
        LocalDataJSONBean ld = new LocalDataJSONBean();
        CloudVideoScenariosInfo cc = (CloudVideoScenariosInfo) c;
        ld.start = cc.data.start;
        ld.end = cc.data.end;
        ld.etag = cc.data.etag;
        ld.path = FilePathUtil.resolvePath(cc.data.path);
        ld.material_id = cc.data.material_id;
        ld.material_code = cc.data.material_code;
        ld.material_user_name_zh = cc.data.material_user_name_zh;
        ld.material_user_name_en = cc.data.material_user_name_en;
        ld.volume = cc.data.volume;
        ld.width_pixel = cc.data.width_pixel;
        ld.height_pixel = cc.data.height_pixel;
        ld.bit_rate = cc.data.bit_rate;
        ld.rotate = cc.data.rotate;
        ld.start = cc.data.start;
        ld.end = cc.data.end;
        ld.rect = cc.data.rect;
        if (cc.data.text != null) {
            ld.text = new LocalTextBean();
            ld.text.fontInfo = cc.data.text.font;
            ld.text.text_color = cc.data.text.text_color;
            ld.text.style = cc.data.text.style;
            ld.text.content = cc.data.text.content;
        }

        if (ValidationUtils.isStringNotEmpty(cc.data.filter)) {
            ld.filter = cc.data.filter;
        }
        local.data = ld;
        if (cc.conf == null) {
            local.templateConf = TemplateConfigManager.getInstance().getNormalConf();
        } else {
            local.templateConf = cc.conf;
        }
        if (cc.transition != null) {
            local.templateTransition = cc.transition;
        }
        if (ValidationUtils.isStringNotEmpty(cc.data.logo_url)) {
            local.vista_path = cc.data.logo_url;
        } else {
            String coverPath = FilePathUtil.resolvePath(cc.data.logo_path);
            local.vista_path = coverPath;
        }
        return local;
    }

    public static CloudTextScenariosInfo toCloudTextScenario(LocalScenariosJSONBean local) {
        // Converts a text scenario: text and font are copied, the background video and cover
        // follow the shared rules, and a missing conf falls back to the text conf.
        CloudTextScenariosInfo s = new CloudTextScenariosInfo();
        s.type = local.type;

        CloudTextInfo d = new CloudTextInfo();
        LocalDataJSONBean ld = local.data;
        d.scenario_text = ld.scenario_text;
        d.font = ld.fontInfo;
        // As in the other converters, the background video object is shared and its path
        // overwritten with the cloud path built from its etag.
        if (ld.background_video != null && ValidationUtils.isStringNotEmpty(ld.background_video.path)) {
            d.background_video = ld.background_video;
            d.background_video.path = ResourcePaths.cloudVideoPath(d.background_video.etag);
        }

        if (ValidationUtils.isStringNotEmpty(ld.filter)) {
            d.filter = ld.filter;
        }
        if (ValidationUtils.isStringNotEmpty(local.vista_path)) {
            if (local.vista_path.startsWith("http")) {
                d.logo_url = local.vista_path;
            } else {
                d.logo_path = local.vista_path;
                d.logo_etag = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(d.logo_path));
                d.logo_path = ResourcePaths.cloudPhotoPath(d.logo_etag);
            }
        }

        s.data = d;
        if (local.templateConf != null) {
            s.conf = local.templateConf;
        } else {
            s.conf = TemplateConfigManager.getInstance().getTextConf();
        }

        // Same conf and transition etag fill-in as the video converter.
        if (ValidationUtils.isStringEmpty(s.conf.etag)) {
            s.conf.etag = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(s.conf.path));
        }

        if (local.templateTransition != null) {
            s.transition = local.templateTransition;

            if (ValidationUtils.isStringEmpty(s.transition.etag)) {
                s.transition.etag = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(s.transition.path));
            }
        }
        return s;
    }

    public static LocalScenariosJSONBean toLocalTextScenario(CloudScenariosInfo c) {
        // Reverses toCloudTextScenario; c must be a CloudTextScenariosInfo with non-null data.
        LocalScenariosJSONBean local = new LocalScenariosJSONBean();
        local.type = "text";
        LocalDataJSONBean ld = new LocalDataJSONBean();
        CloudTextScenariosInfo cc = (CloudTextScenariosInfo) c;

        ld.scenario_text = cc.data.scenario_text;
        // An empty scenario text is replaced by a fixed multi-line default text, so the local
        // scenario always has text.
        if (ValidationUtils.isStringEmpty(ld.scenario_text)) {
            ld.scenario_text = "如果时间\n可以让你忘记\n该记住的人\n我们失去的青春还有什么意义";
        }
        ld.fontInfo = cc.data.font;
        if (cc.data.background_video != null && ValidationUtils.isStringNotEmpty(cc.data.background_video.path)) {
            ld.background_video = cc.data.background_video;
            ld.background_video.path = FilePathUtil.resolvePath(ld.background_video.path);
        }

        if (ValidationUtils.isStringNotEmpty(cc.data.filter)) {
            ld.filter = cc.data.filter;
        }
        local.data = ld;

        // A missing conf falls back to the text conf, the same default toCloudTextScenario uses.
        if (cc.conf == null) {
            local.templateConf = TemplateConfigManager.getInstance().getTextConf();
        } else {
            local.templateConf = cc.conf;
        }
        if (cc.transition != null) {
            local.templateTransition = cc.transition;
        }

        if (ValidationUtils.isStringNotEmpty(cc.data.logo_url)) {
            local.vista_path = cc.data.logo_url;
        } else {
            String coverPath = FilePathUtil.resolvePath(cc.data.logo_path);
            local.vista_path = coverPath;
        }
        return local;
    }

    public static CloudPhotoScenariosInfo toCloudPhotoScenario(LocalScenariosJSONBean local) {
        // Converts a photo scenario; ld.photos must be non-null. Each photo keeps its etag or gets
        // one from its stored path, and its cloud path is the photo path of that etag. The photo
        // order is kept.
        CloudPhotoScenariosInfo s = new CloudPhotoScenariosInfo();
        s.type = local.type;

        CloudPhotoDataInfo d = new CloudPhotoDataInfo();
        List<CloudPhotoInfo> ps = new ArrayList<>();
        LocalDataJSONBean ld = local.data;
        for (int i = 0; i < ld.photos.size(); i++) {
            LocalPhotoBean photo = ld.photos.get(i);
            CloudPhotoInfo s2 = new CloudPhotoInfo();
            if (ValidationUtils.isStringEmpty(photo.etag)) {
                s2.etag = FileMd5Util.getFileMd5(photo.path);
            } else {
                s2.etag = photo.etag;
            }
            s2.originPath = photo.originPath;
            s2.path = ResourcePaths.cloudPhotoPath(s2.etag);
            s2.rotate = photo.rotate;
            // size is what FileSizeUtils reports, with argument 2, for the resolved cloud path,
            // not for photo.path.
            s2.size = FileSizeUtils.getFileSize(FilePathUtil.resolvePath(s2.path), 2);
            s2.rect = photo.rect;
            s2.material_id = photo.material_id;
            s2.material_code = photo.material_code;
            s2.material_user_name_zh = photo.material_user_name_zh;
            s2.material_user_name_en = photo.material_user_name_en;
            ps.add(s2);
        }
        d.photos = ps;

        if (ld.text != null) {
            d.text = new CloudBiliTextInfo();
            d.text.style = ld.text.style;
            d.text.content = ld.text.content;
            d.text.font = ld.text.fontInfo;
            d.text.text_color = ld.text.text_color;
        }
        if (ld.background_video != null && ValidationUtils.isStringNotEmpty(ld.background_video.path)) {
            d.background_video = ld.background_video;
            d.background_video.path = ResourcePaths.cloudVideoPath(d.background_video.etag);
        }

        if (ValidationUtils.isStringNotEmpty(ld.filter)) {
            d.filter = ld.filter;
        }

        if (ValidationUtils.isStringNotEmpty(local.vista_path)) {
            if (local.vista_path.startsWith("http")) {
                d.logo_url = local.vista_path;
            } else {
                d.logo_path = local.vista_path;
                d.logo_etag = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(d.logo_path));
                d.logo_path = ResourcePaths.cloudPhotoPath(d.logo_etag);
            }
        }

        s.data = d;
        // A missing conf falls back to the photo conf; conf and transition etags are filled as in
        // the video converter.
        if (local.templateConf != null) {
            s.conf = local.templateConf;
        } else {
            s.conf = TemplateConfigManager.getInstance().getPhotoConf();
        }

        if (ValidationUtils.isStringEmpty(s.conf.etag)) {
            s.conf.etag = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(s.conf.path));
        }

        if (local.templateTransition != null) {
            s.transition = local.templateTransition;

            if (ValidationUtils.isStringEmpty(s.transition.etag)) {
                s.transition.etag = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(s.transition.path));
            }
        }
        return s;
    }

    public static LocalScenariosJSONBean toLocalPhotoScenario(CloudScenariosInfo c) {
        LocalScenariosJSONBean local = new LocalScenariosJSONBean();
        local.type = "photo";
        LocalDataJSONBean ld = new LocalDataJSONBean();
        CloudPhotoScenariosInfo cc = (CloudPhotoScenariosInfo) c;

        // cc.data.photos must be non-null. Each photo's path is resolved locally; the etag is
        // recomputed only when the cloud entry has none and the resolved file exists, otherwise
        // the cloud etag is kept as it is.
        ld.photos = new ArrayList<>();
        for (int i = 0; i < cc.data.photos.size(); i++) {
            CloudPhotoInfo s = cc.data.photos.get(i);
            LocalPhotoBean photo = new LocalPhotoBean();
            photo.path = FilePathUtil.resolvePath(s.path);
            photo.originPath = s.originPath;
            photo.etag = s.etag;
            photo.material_id = s.material_id;
            photo.material_code = s.material_code;
            photo.material_user_name_zh = s.material_user_name_zh;
            photo.material_user_name_en = s.material_user_name_en;
            File file = new File(photo.path);
            if (ValidationUtils.isStringEmpty(s.etag) && file.exists()) {
                photo.etag = FileMd5Util.getFileMd5(photo.path);
            } else {
                photo.etag = s.etag;
            }
            photo.rotate = s.rotate;
            ld.photos.add(photo);
        }

        if (cc.data.background_video != null && ValidationUtils.isStringNotEmpty(cc.data.background_video.path)) {
            ld.background_video = cc.data.background_video;
            ld.background_video.path = FilePathUtil.resolvePath(ld.background_video.path);
        }
        if (ValidationUtils.isStringNotEmpty(cc.data.filter)) {
            ld.filter = cc.data.filter;
        }

        if (cc.data.text != null) {
            ld.text = new LocalTextBean();
            ld.text.style = cc.data.text.style;
            ld.text.content = cc.data.text.content;
            ld.text.fontInfo = cc.data.text.font;
            ld.text.text_color = cc.data.text.text_color;
        }
        local.data = ld;

        // A missing conf falls back to the photo conf, the same default toCloudPhotoScenario uses.
        if (cc.conf == null) {
            local.templateConf = TemplateConfigManager.getInstance().getPhotoConf();
        } else {
            local.templateConf = cc.conf;
        }
        if (cc.transition != null) {
            local.templateTransition = cc.transition;
        }


        if (ValidationUtils.isStringNotEmpty(cc.data.logo_url)) {
            local.vista_path = cc.data.logo_url;
        } else {
            String coverPath = FilePathUtil.resolvePath(cc.data.logo_path);
            local.vista_path = coverPath;
        }
        // When neither logo_url nor a resolved logo_path gives a cover, the first photo's resolved
        // path becomes the cover.
        if (ValidationUtils.isStringEmpty(local.vista_path)) {
            if (ValidationUtils.isCollectionNotEmpty(cc.data.photos)) {
                local.vista_path = FilePathUtil.resolvePath(cc.data.photos.get(0).path);
            }
        }
        return local;
    }

    public static CloudTailScenariosInfo toCloudTailScenario(LocalScenariosJSONBean local) {
        // Tail scenarios carry only credit texts and the user list, which is passed by reference;
        // no cover, background, filter or transition is sent. A missing conf falls back to the
        // tail conf, with its etag filled from its resolved path.
        CloudTailScenariosInfo s = new CloudTailScenariosInfo();
        s.type = local.type;

        CloudTailInfo d = new CloudTailInfo();
        LocalDataJSONBean ld = local.data;
        d.star_zh = ld.star_zh;
        d.star_en = ld.star_en;
        d.author_en = ld.author_en;
        d.author_zh = ld.author_zh;
        d.project_name = ld.project_name;
        d.users = ld.users;

        s.data = d;
        if (local.templateConf != null) {
            s.conf = local.templateConf;
        } else {
            s.conf = TemplateConfigManager.getInstance().getTailConf();
        }

        if (ValidationUtils.isStringEmpty(s.conf.etag)) {
            s.conf.etag = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(s.conf.path));
        }

        return s;
    }

    public static LocalScenariosJSONBean toLocalTailScenario(CloudScenariosInfo c) {
        // Reverse of toCloudTailScenario; transition is not read, and a missing conf falls back to
        // the tail conf.
        LocalScenariosJSONBean local = new LocalScenariosJSONBean();
        local.type = "tail";
        LocalDataJSONBean ld = new LocalDataJSONBean();
        CloudTailScenariosInfo cc = (CloudTailScenariosInfo) c;
        ld.star_zh = cc.data.star_zh;
        ld.star_en = cc.data.star_en;
        ld.author_en = cc.data.author_en;
        ld.author_zh = cc.data.author_zh;
        ld.project_name = cc.data.project_name;
        ld.users = cc.data.users;
        local.data = ld;

        if (cc.conf == null) {
            local.templateConf = TemplateConfigManager.getInstance().getTailConf();
        } else {
            local.templateConf = cc.conf;
        }

        return local;
    }

    public static CloudHeadScenariosInfo toCloudHeadScenario(LocalScenariosJSONBean local) {
        // The only converter that accepts a null bean, returning null, which toCloudScenarios then
        // skips; local.data must still be non-null. Titles, credits, text color and font are
        // copied, and a missing conf falls back to the head conf.
        if (local == null) {
            return null;
        }
        CloudHeadScenariosInfo s = new CloudHeadScenariosInfo();
        s.type = local.type;

        CloudHeadDataInfo d = new CloudHeadDataInfo();
        LocalDataJSONBean ld = local.data;
        d.title = ld.title;
        d.author_zh = ld.author_zh;
        d.author_en = ld.author_en;
        d.sub_title = ld.sub_title;
        d.star_en = ld.star_en;
        d.star_zh = ld.star_zh;
        d.text_color = ld.text_color;
        d.font = ld.fontInfo;

        if (ld.background_video != null && ValidationUtils.isStringNotEmpty(ld.background_video.path)) {
            d.background_video = ld.background_video;
            d.background_video.path = ResourcePaths.cloudVideoPath(ld.background_video.etag);
        }
        if (ValidationUtils.isStringNotEmpty(ld.filter)) {
            d.filter = ld.filter;
        }


        if (ValidationUtils.isStringNotEmpty(local.vista_path)) {
            if (local.vista_path.startsWith("http")) {
                d.logo_url = local.vista_path;
            } else {
                d.logo_path = local.vista_path;
                d.logo_etag = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(d.logo_path));
                d.logo_path = ResourcePaths.cloudPhotoPath(d.logo_etag);
            }
        }

        s.data = d;
        if (local.templateConf != null) {
            s.conf = local.templateConf;
        } else {
            s.conf = TemplateConfigManager.getInstance().getHeadConf();
        }

        if (ValidationUtils.isStringEmpty(s.conf.etag)) {
            s.conf.etag = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(s.conf.path));
        }

        if (local.templateTransition != null) {
            s.transition = local.templateTransition;

            if (ValidationUtils.isStringEmpty(s.transition.etag)) {
                s.transition.etag = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(s.transition.path));
            }
        }

        return s;
    }


    public static LocalScenariosJSONBean toLocalHeadScenario(CloudScenariosInfo c) {
        // Reverses toCloudHeadScenario; c must be a CloudHeadScenariosInfo with non-null data. The
        // background video object is taken over from the cloud bean and its path resolved in
        // place, and logo_url wins over logo_path as cover.
        LocalScenariosJSONBean local = new LocalScenariosJSONBean();
        local.type = "header";
        LocalDataJSONBean ld = new LocalDataJSONBean();
        CloudHeadScenariosInfo cc = (CloudHeadScenariosInfo) c;
        ld.title = cc.data.title;
        ld.author_zh = cc.data.author_zh;
        ld.author_en = cc.data.author_en;
        ld.star_zh = cc.data.star_zh;
        ld.star_en = cc.data.star_en;
        ld.sub_title = cc.data.sub_title;
        ld.text_color = cc.data.text_color;
        ld.fontInfo = cc.data.font;
        if (cc.data.background_video != null && ValidationUtils.isStringNotEmpty(cc.data.background_video.path)) {
            ld.background_video = cc.data.background_video;
            ld.background_video.path = FilePathUtil.resolvePath(ld.background_video.path);
        }
        if (ValidationUtils.isStringNotEmpty(cc.data.filter)) {
            ld.filter = cc.data.filter;
        }
        local.data = ld;
        if (cc.conf != null) {
            local.templateConf = cc.conf;
        } else {
            local.templateConf = TemplateConfigManager.getInstance().getHeadConf();
        }
        if (cc.transition != null) {
            local.templateTransition = cc.transition;
        }

        if (ValidationUtils.isStringNotEmpty(cc.data.logo_url)) {
            local.vista_path = cc.data.logo_url;
        } else {
            String logoPath = FilePathUtil.resolvePath(cc.data.logo_path);
            local.vista_path = logoPath;
        }
        return local;
    }

    /**
     * Returns the value FileSizeUtils.getFileSize gives, with argument 2, for the resolved
     * absolute path, as a float; a null or empty path gives 0. toCloudVideoScenario stores this
     * value in size.
     */
    public static float getVideoDuration(String path) {
        if (ValidationUtils.isStringNotEmpty(path)) {
            File f = new File(FilePathUtil.resolvePath(path));
            return (float) FileSizeUtils.getFileSize(f.getAbsolutePath(), 2);
        }
        return 0f;
    }

    /**
     * Describes a media item's thumbnail for upload, creating it with MediaThumbUtil when
     * imagePath is not valid. Null is returned only for an empty thumbnail path; if the file does
     * not exist, a bean with no fields set is returned. png thumbnails get the png material path,
     * others the photo one.
     */
    public static FileCloudBean getMediaCloudFile(MediaInfo m) {
        if (!FileUtil.isValidFile(m.imagePath)) {
            MediaThumbUtil.prepareVideoThumbnail(m);
        }

        String logoPath = m.imagePath;
        if (ValidationUtils.isStringEmpty(logoPath)) {
            return null;
        }


        FileCloudBean f = new FileCloudBean();

        File file = new File(logoPath);

        if (file.exists()) {
            f.etag = FileMd5Util.getFileMd5(logoPath);
            if (file.getAbsolutePath().toLowerCase().endsWith(".png")) {
                f.path = ResourcePaths.materialPngPath(f.etag);
            } else {
                f.path = ResourcePaths.materialPhotoPath(f.etag);
            }


            f.file_size = file.length();

            f.absolute_path = file.getAbsolutePath();
        }
        return f;

    }


    /**
     * Describes the media file itself: temp before crop for photos and temp before original for
     * videos, as prepareMaterials chooses them but without its scaling. Returns null for a missing
     * path, a file that does not exist or any other media type. A video path must contain a dot
     * for the extension substring.
     */
    public static FileCloudBean getMediaFile(MediaInfo m) {
        if (m.type.equals("type_photo")) {
            String photoPath = ValidationUtils.isStringNotEmpty(m.imageTempPath) ? m.imageTempPath : m.imageCropPath;
            if (photoPath == null) {
                return null;
            }
            FileCloudBean f = new FileCloudBean();
            File photoFile = new File(photoPath);

            if (photoFile.exists()) {
                f.absolute_path = photoFile.getAbsolutePath();
                f.etag = FileMd5Util.getFileMd5(photoFile.getAbsolutePath());
                f.file_size = photoFile.length();
                if (f.absolute_path != null && f.absolute_path.toLowerCase().endsWith(".png")) {
                    f.path = ResourcePaths.materialPngPath(f.etag);
                } else {
                    f.path = ResourcePaths.materialPhotoPath(f.etag);
                }

                return f;
            }

        } else if (m.type.equals("type_video")) {

            String videoPath = ValidationUtils.isStringNotEmpty(m.videoTempPath) ? m.videoTempPath : m.videoPath;
            if (ValidationUtils.isStringEmpty(videoPath)) {
                return null;
            }

            File videoFile = new File(videoPath);
            if (videoFile.exists()) {
                FileCloudBean f = new FileCloudBean();
                f.absolute_path = videoFile.getAbsolutePath();
                f.etag = FileMd5Util.getFileMd5(videoFile.getAbsolutePath());
                f.file_size = videoFile.length();
                f.path = ResourcePaths.materialVideoPath(f.etag, f.absolute_path.substring(f.absolute_path.lastIndexOf(".")));

                return f;
            }
        }
        return null;
    }


    /**
     * Describes an arbitrary image path for upload, with a png or photo material path by
     * extension; an empty path or a missing file gives null.
     */
    public static FileCloudBean toFileCloudBean(String path) {
        if (!ValidationUtils.isStringNotEmpty(path)) {
            return null;
        }

        File file = new File(path);

        if (file.exists()) {

            FileCloudBean f = new FileCloudBean();

            f.absolute_path = file.getAbsolutePath();
            f.etag = FileMd5Util.getFileMd5(file.getAbsolutePath());
            f.file_size = file.length();
            if (f.absolute_path != null && f.absolute_path.toLowerCase().endsWith(".png")) {
                f.path = ResourcePaths.materialPngPath(f.etag);
            } else {
                f.path = ResourcePaths.materialPhotoPath(f.etag);
            }

            return f;

        }

        return null;
    }


    /**
     * Computes the etag a media item will carry when uploaded, with the same substitutions as
     * prepareMaterials: a copy made from the original with 4096 when no valid temp or crop image
     * exists, and a material copy above 4 MiB, both written back to the MediaInfo. A photo that
     * cannot be found gives the stored imageTempEtag; a video gives the digest of its temp or
     * original file, or an empty string.
     */
    public static String getMediaEtag(MediaInfo m) {
        if (m.type.equals("type_photo")) {
            String photoPath = ValidationUtils.isStringNotEmpty(m.imageTempPath) ? m.imageTempPath : m.imageCropPath;
            if (!FileUtil.isValidFile(photoPath)) {
                if (FileUtil.isValidFile(m.imagePath)) {
                    photoPath = PhotoUtil.scaleAndRecordSize(m.imagePath, 4096, m, false);
                    m.imageTempPath = photoPath;
                }
            }

            // A null path becomes an empty string because new File(null) throws.
            File photoFile = new File(photoPath == null ? "" : photoPath);
            if (photoFile.exists()) {
                boolean needScale = false;
                if (photoFile.length() > 4 * 1024 * 1024) {
                    //限制在4M以内的尺寸
                    m.imageTempPath = PhotoUtil.getMaterialImagePath(photoPath, m.width, m.height);
                    needScale = true;
                }
                if (needScale) {
                    File ff = new File(m.imageTempPath);
                    if (photoFile.exists()) {
                        return FileMd5Util.getFileMd5(ff.getAbsolutePath());
                    }
                } else {
                    return FileMd5Util.getFileMd5(photoFile.getAbsolutePath());
                }
            }
            return m.imageTempEtag;

        } else if (m.type.equals("type_video")) {

            String videoPath = ValidationUtils.isStringNotEmpty(m.videoTempPath) ? m.videoTempPath : m.videoPath;
            if (ValidationUtils.isStringEmpty(videoPath)) {
                return "";
            }

            File videoFile = new File(videoPath);
            if (videoFile.exists()) {
                return FileMd5Util.getFileMd5(videoFile.getAbsolutePath());
            }
        }
        return "";
    }

    /**
     * Builds at most one audio material entry: the temp audio if its path is set, else audio_path.
     * A set temp path whose file is missing gives an empty list without trying audio_path.
     * Duration is end minus start for the temp file, so 30 and 75 give 45, and the full duration
     * otherwise.
     */
    public static List<MaterialPrepareBean> prepareMusicMaterials(MusicNetBeanResponse.MusicBean m) {
        List<MaterialPrepareBean> files = new ArrayList<>();
        MaterialPrepareBean f = new MaterialPrepareBean();
        if (ValidationUtils.isStringNotEmpty(m.audio_path_temp)) {
            File audioFile = new File(m.audio_path_temp);
            if (audioFile.exists()) {
                String audio_path_temp = m.audio_path_temp;
                f.etag = FileMd5Util.getFileMd5(audio_path_temp);
                // The suffix includes the dot, so /a/song.m4a gives .m4a; a path without a dot
                // makes substring throw.
                String type = audio_path_temp.substring(audio_path_temp.lastIndexOf("."));
                f.path = ResourcePaths.materialAudioPathWithSuffix(f.etag, type);
                f.file_size = audioFile.length();
                f.duration = m.end - m.start;
                f.absolute_path = audioFile.getAbsolutePath();
                f.kind = 2;
                files.add(f);
            }
        } else if (ValidationUtils.isStringNotEmpty(m.audio_path)) {
            File audioFile = new File(m.audio_path);
            if (audioFile.exists()) {
                String audio_path = m.audio_path;
                f.etag = FileMd5Util.getFileMd5(audio_path);
                String type = audio_path.substring(audio_path.lastIndexOf("."));
                f.path = ResourcePaths.materialAudioPathWithSuffix(f.etag, type);
                f.file_size = audioFile.length();
                f.duration = m.duration;
                f.absolute_path = audioFile.getAbsolutePath();
                f.kind = 2;
                files.add(f);
            }
        }
        return files;
    }

    //配乐上传
    public static FileCloudBean getAudioFile(String audio_path) {
        // Describes a background music file for upload under the audio material path with its
        // extension, including the dot; an empty path or a missing file gives null, and the path
        // must contain a dot.
        if (ValidationUtils.isStringNotEmpty(audio_path)) {
            File audioFile = new File(audio_path);
            if (audioFile.exists()) {
                FileCloudBean f = new FileCloudBean();
                f.absolute_path = audioFile.getAbsolutePath();
                f.etag = FileMd5Util.getFileMd5(audioFile.getAbsolutePath());
                f.file_size = audioFile.length();
                String type = f.absolute_path.substring(f.absolute_path.lastIndexOf("."));
                f.path = ResourcePaths.materialAudioPathWithSuffix(f.etag, type);
                return f;
            }
        }
        return null;
    }
}
