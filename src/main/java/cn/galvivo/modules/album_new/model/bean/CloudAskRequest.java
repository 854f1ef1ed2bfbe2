/*
 * Builds the request body sent to the cloud render service from the editing state held in
 * MediaSingleInstance.INSTANCE. getCloudAskBean copies the template codes into TemplateData, then
 * fills UserData with the header and tail text, one Photo per photo, video or subtitle item, and
 * CloudAudioInfo entries for background music and voice recordings. In MV mode it adds an MVConfig
 * and replaces the music list with the single MV track. Every local file is hashed with
 * FileMd5Util and many render paths are derived from that hash, so the files must exist when the
 * method runs. The call also writes etags back into the singleton's music, record and MV beans,
 * and can change a music bean's type.
 */
package cn.galvivo.modules.album_new.model.bean;

import android.os.Build;

import app.config.AppConfig;
import app.util2.DeviceInfo;
import app.draft.MediaProbe;
import app.draft.MediaTimeUtil;
import app.media3.ResourcePaths;

import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.short_film.bean.cloud.CloudAudioInfo;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.AppInfoUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ValidationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 给云端提交数据的模板
 */
public class CloudAskRequest {
    /**
     * Starts at the standard tier; getCloudAskBean overwrites it from the singleton's isFHD and
     * isHD flags.
     */
    public int hd = 10; //30:fullhd 20:high 10:standard
    /**
     * The device and version fields are set by initializers, so every new instance captures them
     * at construction, before getCloudAskBean fills anything else.
     */
    public String render_version = AppConfig.versionName;
    public String name = Build.MANUFACTURER;
    public String device_type = Build.MODEL;
    public String os = DeviceInfo.getOs();
    public String os_type = DeviceInfo.getOsType();
    public String os_version = DeviceInfo.getOsVersion();
    public String vendor_os = DeviceInfo.getVendorOs();
    public String app_version = AppInfoUtil.getVersionName();
    public String label_recommend_task_id; //标签预测任务ID
    public int mp4_duration;
    public TemplateData template_data;
    public UserData user_data;

    /**
     * Returns a new request on each call but is not free of side effects: it hashes and probes
     * every referenced media file, so its cost grows with the number and size of files, and it
     * mutates beans inside the singleton.
     */
    public static CloudAskRequest getCloudAskBean(){
        CloudAskRequest cloudAskRequest = new CloudAskRequest();
        MediaSingleInstance mediaInfoSingleInstance = MediaSingleInstance.INSTANCE;
        cloudAskRequest.label_recommend_task_id = mediaInfoSingleInstance.task_id;

        //分辩率
        cloudAskRequest.hd = mediaInfoSingleInstance.isFHD ? 30 : (mediaInfoSingleInstance.isHD ? 20 : 10);
        // Narrowed with an (int) cast, so any fraction is dropped rather than rounded.
        cloudAskRequest.mp4_duration = (int) mediaInfoSingleInstance.duration;
        //TemplateData
        TemplateData templateData = new TemplateData();
        // Attached before it is filled; the request holds the same object, so the assignments
        // below still reach it.
        cloudAskRequest.template_data = templateData;
        templateData.template_cloud_code = mediaInfoSingleInstance.templateCouldCode;
        templateData.color_cloud_code = mediaInfoSingleInstance.colorCloudCode;
        templateData.font_cloud_code = mediaInfoSingleInstance.fontCloudCode;
        templateData.style_cloud_code = mediaInfoSingleInstance.textEffectCloudCode;
        templateData.video_text_type = mediaInfoSingleInstance.videoTextStyleId;
        //UserData
        UserData userData = new UserData();
        cloudAskRequest.user_data = userData;
        userData.original_sound = mediaInfoSingleInstance.videoOpen;
        //header
        Header header = new Header();
        userData.header = header;
        // An empty or null studioTitle falls back to a fixed default album title.
        header.text = ValidationUtils.isStringNotEmpty(mediaInfoSingleInstance.studioTitle) ?  mediaInfoSingleInstance.studioTitle : "我的乐影音乐相册";
        //tail
        Tail tail = new Tail();
        userData.tail = tail;
        // A null current user gives an empty nickname.
        String nickName = ServerHandler.getCurrentUser() != null ? ServerHandler.getCurrentUser().getName(): "";
        // The author is a fixed prefix, with "@" plus the nickname added only when the nickname is
        // non-empty; with nickname "Ann" it becomes the prefix plus "@Ann", and with no user it is
        // the prefix alone.
        String simpleName = "乐影" + (ValidationUtils.isStringNotEmpty(nickName) ? "@" + nickName : "");
        userData.tail.author = simpleName;
        userData.record_volume = mediaInfoSingleInstance.recordVolume;
        userData.video_volume = mediaInfoSingleInstance.videoVolume;

        //视频相关 segments
        List<MediaInfo> mediaInfoList = mediaInfoSingleInstance.selectMediaList;
        // For an empty or null media list, segments stays null rather than empty, so readers of
        // the request must accept a null list.
        if(ValidationUtils.isCollectionNotEmpty(mediaInfoList)){
            userData.segments = new ArrayList<>();
            // Each item's type must be non-null because equals is called on it. Only the three
            // known types add their Photo to segments; for any other type the material fields
            // below are set on a Photo that is never added.
            for (MediaInfo mediaInfo : mediaInfoList) {
                Photo photo = new Photo();
                if (mediaInfo.type.equals("type_photo")) { //image
                    photo.type = "photo";
                    String localPath;
                    // The temporary image is preferred over the crop output; the chosen file
                    // decides the hash and therefore the render path.
                    if(ValidationUtils.isStringNotEmpty(mediaInfo.imageTempPath)){
                        localPath = mediaInfo.imageTempPath;
                    }else {
                        localPath = mediaInfo.imageCropPath;
                    }
                    // Because the render path is derived from the content hash, identical files
                    // map to the same path.
                    photo.etag = FileMd5Util.getFileMd5(localPath);
                    photo.path = ResourcePaths.renderPhotoPath(photo.etag);
                    photo.rotate = mediaInfo.picRotateCount;

                    // A rect is sent only when at least one edge is non-zero. Edges left 10, top
                    // 20, right 110, bottom 220 give x 10, y 20, width 100, height 200; all four
                    // at zero leave rect null.
                    if(0 != mediaInfo.picLeft || 0 != mediaInfo.picTop
                            || 0 != mediaInfo.picRight || 0 != mediaInfo.picBottom){
                        Rect rect = new Rect();
                        photo.rect = rect;
                        rect.x = mediaInfo.picLeft;
                        rect.y = mediaInfo.picTop;
                        rect.width = mediaInfo.picRight - mediaInfo.picLeft;
                        rect.height = mediaInfo.picBottom - mediaInfo.picTop;
                    }
                    // The text stays null when subText is empty, so segments without a caption
                    // send no text.
                    if(ValidationUtils.isStringNotEmpty(mediaInfo.subText)){
                        photo.text = mediaInfo.subText;
                    }

                    userData.segments.add(photo);
                } else if (mediaInfo.type.equals("type_video")) { //video
                    photo.type = "video";
                    String localPath;
                    File file;
                    // The temporary video is preferred; the same File is then used for the hash,
                    // the probe and the size, so all three describe one file.
                    if(ValidationUtils.isStringNotEmpty(mediaInfo.videoTempPath)){
                        localPath = mediaInfo.videoTempPath;
                        file = new File(mediaInfo.videoTempPath);
                    }else {
                        localPath = mediaInfo.videoPath;
                        file = new File(mediaInfo.videoPath);
                    }
                    photo.etag = FileMd5Util.getFileMd5(localPath);
                    photo.path = ResourcePaths.renderVideoPath(photo.etag);
                    // Uncropped videos keep the clip range, and rotation is converted from degrees
                    // to quarter turns (270 gives 3). Cropped videos span their whole cropped
                    // output from 0 to cropDuration with no rotation.
                    if(!mediaInfo.videoCrop){
                        photo.start = mediaInfo.videoClipStart;
                        photo.end = mediaInfo.videoClipEnd;
                        photo.rotate = mediaInfo.viewRotateDegree / 90;
                    }else {
                        photo.start = 0;
                        photo.end = mediaInfo.cropDuration;
                        photo.rotate = 0;
                    }

                    photo.top = mediaInfo.videoTop;
                    if(ValidationUtils.isStringNotEmpty(mediaInfo.subText)){
                        photo.text = mediaInfo.subText;
                    }
                    VideoInfo videoInfo = MediaTimeUtil.readVideoInfo(file.getPath());
                    photo.length = videoInfo.videoDuration;
                    // size is in kilobytes: 2,048,000 bytes give 2000.0.
                    float fileLength = file.length();
                    photo.size = fileLength / 1024f;
                    // Skipped when the probed duration is zero, to avoid dividing by zero;
                    // bit_rate then keeps its default 0. Otherwise it is bits per unit of
                    // videoDuration, so 1,000,000 bytes over a duration of 8 give 1,000,000.
                    if(videoInfo.videoDuration != 0)
                        photo.bit_rate =  (int)(fileLength * 8 / videoInfo.videoDuration);
                    userData.segments.add(photo);

                }else if (mediaInfo.type.equals("type_text")) { //subtitle
                    photo.type = "subtitle";
                    photo.text = mediaInfo.subText;
                    userData.segments.add(photo);
                }
                // Set after the Photo is added, which still works because the list holds the same
                // object.
                photo.material_id = mediaInfo.material_id;
                photo.material_code = mediaInfo.material_code;
                photo.material_user_name_zh = mediaInfo.material_user_name_zh;
                photo.material_user_name_en = mediaInfo.material_user_name_en;

            }
        }
        //BGM audios
        List<MusicBean> musicBeanList = MediaSingleInstance.INSTANCE.musicBeanList;
        if(ValidationUtils.isCollectionNotEmpty(musicBeanList)){
            userData.audios = new ArrayList<>();
            // Reads the singleton's list again on each pass; this is the same list as
            // musicBeanList unless the singleton field is replaced during the loop.
            for (int i = 0; i < MediaSingleInstance.INSTANCE.musicBeanList.size(); i++) {
                MusicBean musicBean = MediaSingleInstance.INSTANCE.musicBeanList.get(i);
                // The resolved local path, not musicPath, is used for hashing, file size and
                // probing.
                String localPath = FilePathUtil.resolvePath(musicBean.musicPath);
                // The etag is also stored in the singleton's MusicBean, so it persists after the
                // request is built.
                musicBean.etag = FileMd5Util.getFileMd5(localPath);
                File musicFile = new File(localPath);
                CloudAudioInfo cloudAudioInfo = new CloudAudioInfo();
                cloudAudioInfo.id = musicBean.musicId;
                cloudAudioInfo.etag = musicBean.etag;
                // A path containing this default-audio segment is forced to type 2 in the
                // singleton itself, which sends it down the cloud branch now and in later calls.
                if(musicBean.musicPath.contains("local/default_audio.m4a")){
                    musicBean.type = 2;}

                // Only type 1 is treated as local and given a hash-based render path. Any other
                // type is cloud, using subPath when it is set and otherwise musicPath with its
                // base prefix removed.
                if(1 == musicBean.type){
                    cloudAudioInfo.local = true;
                    cloudAudioInfo.type = "local";
                    cloudAudioInfo.path = ResourcePaths.renderM4aPath(cloudAudioInfo.etag);
                }else{
                    cloudAudioInfo.local = false;
                    cloudAudioInfo.type = "cloud";
                    cloudAudioInfo.path = ValidationUtils.isStringNotEmpty(musicBean.subPath) ? musicBean.subPath : FilePathUtil.stripBasePrefix(musicBean.musicPath);
                }

                // The inner assignment stores the raw byte count in file_size, and size gets
                // kilobytes: 5120 bytes give 5.0.
                cloudAudioInfo.size = (cloudAudioInfo.file_size = musicFile.length()) / 1024f;
                cloudAudioInfo.start = musicBean.startTime;
                cloudAudioInfo.end = musicBean.endTime;

                //音频信息
                cloudAudioInfo.duration = MediaProbe.getVideoDurationMs(localPath) / 1000.0f;
                cloudAudioInfo.length = cloudAudioInfo.duration;
                if(cloudAudioInfo.duration > 0){
                    cloudAudioInfo.bit_rate = MediaProbe.getVideoBitrate(localPath);
                }

                //字幕信息
                cloudAudioInfo.lrc_path = musicBean.lrc_path;
                cloudAudioInfo.krc_path = musicBean.krc_path;
                cloudAudioInfo.artist = musicBean.singer;
                cloudAudioInfo.faved = musicBean.faved;
                cloudAudioInfo.material_id = musicBean.material_id;
                cloudAudioInfo.artist_id = musicBean.artist_id;
                cloudAudioInfo.artist_icon = musicBean.artist_icon;
                userData.audios.add(cloudAudioInfo);
            }
        }

        //recordBeanList
        if(ValidationUtils.isCollectionNotEmpty(MediaSingleInstance.INSTANCE.recordBeanList)){
            userData.records = new ArrayList<>();
            for (int i = 0; i < MediaSingleInstance.INSTANCE.recordBeanList.size(); i++) {
                RecordBean recordBean = MediaSingleInstance.INSTANCE.recordBeanList.get(i);
                File recordFile = new File(recordBean.path);
                String localPath = recordBean.path;
                recordBean.etag = FileMd5Util.getFileMd5(recordBean.path);
                CloudAudioInfo cloudRlt = new CloudAudioInfo();
                cloudRlt.local = true;
                cloudRlt.type = "local";
                cloudRlt.etag = recordBean.etag;
                cloudRlt.path = recordBean.path;

                cloudRlt.size = (cloudRlt.file_size = recordFile.length()) / 1024f;
                cloudRlt.start = recordBean.startTime;
                cloudRlt.end = recordBean.endTime;
                //音频信息
                cloudRlt.duration = MediaProbe.getVideoDurationMs(localPath) / 1000.0f;
                cloudRlt.length = cloudRlt.duration;
                if(cloudRlt.duration > 0){
                    cloudRlt.bit_rate = MediaProbe.getVideoBitrate(localPath);
                }

                userData.records.add(cloudRlt);
            }
        }

        // MV mode needs both the flag and a non-null MV music bean; with only the flag set, no MV
        // section is added and the music list is kept.
        if(MediaSingleInstance.INSTANCE.isMvMusic && null != MediaSingleInstance.INSTANCE.mvMusicBean){
            //MV
            MVConfig MVConfig = new MVConfig();
            userData.mv = MVConfig;
            // cloud_code, path and etag each take the singleton's value first and fall back to
            // mv_data only when that value is empty.
            MVConfig.cloud_code = MediaSingleInstance.INSTANCE.mvTemplateCloudCode;
            if (ValidationUtils.isStringEmpty(MVConfig.cloud_code)) {
                if (MediaSingleInstance.INSTANCE.mv_data != null) {
                    MVConfig.cloud_code = MediaSingleInstance.INSTANCE.mv_data.cloud_code;
                }
            }
            if (ValidationUtils.isStringNotEmpty(MediaSingleInstance.INSTANCE.mvTemplatePath)) {
                String mvTemplatePath = MediaSingleInstance.INSTANCE.mvTemplatePath;
                mvTemplatePath = FilePathUtil.appendGzSuffix(mvTemplatePath);
                MVConfig.path = mvTemplatePath;
            }
            if (ValidationUtils.isStringEmpty(MVConfig.path)) {
                if (MediaSingleInstance.INSTANCE.mv_data != null) {
                    MVConfig.path = MediaSingleInstance.INSTANCE.mv_data.config_path;
                }
            }
            if (ValidationUtils.isStringNotEmpty(MediaSingleInstance.INSTANCE.mvTemplateEtag)) {
                MVConfig.etag = MediaSingleInstance.INSTANCE.mvTemplateEtag;
            }
            if (ValidationUtils.isStringEmpty(MVConfig.etag)) {
                if (MediaSingleInstance.INSTANCE.mv_data != null) {
                    MVConfig.etag = MediaSingleInstance.INSTANCE.mv_data.config_etag;
                }
            }

            // When a path is known but neither source supplied an etag, the etag is computed from
            // the resolved local template file.
            if (ValidationUtils.isStringNotEmpty(MVConfig.path) && ValidationUtils.isStringEmpty(MVConfig.etag)) {
                String mvOnlineSrc = MVConfig.path;
                String mvLocalSrc = FilePathUtil.resolvePath(mvOnlineSrc);
                String etag = FileMd5Util.getFileMd5(mvLocalSrc);
                MVConfig.etag = etag;
            }

            //audios
            userData.audios = new ArrayList<>();

            MusicNetBeanResponse.MusicBean musicBean = MediaSingleInstance.INSTANCE.mvMusicBean;
            String newPath = musicBean.audio_path;
            //更新本地素材
            String localPath = FilePathUtil.resolvePath(newPath);
            String etag = FileMd5Util.getFileMd5(localPath);
            musicBean.audio_etag = etag;
            File musicFile = new File(localPath);
            CloudAudioInfo cloudRlt = new CloudAudioInfo();
            cloudRlt.local = false;
            cloudRlt.type = "cloud";
            cloudRlt.path = newPath;
            cloudRlt.etag = etag;

            cloudRlt.size = (cloudRlt.file_size = musicFile.length()) / 1024f;
            // Start and end are fixed at 0 and -1 whatever the bean holds; only offset comes from
            // the music bean.
            cloudRlt.start = 0;
            cloudRlt.end = -1;
            cloudRlt.offset = musicBean.offset;
            //音频信息
            cloudRlt.duration = MediaProbe.getVideoDurationMs(localPath) / 1000.0f;
            cloudRlt.length = cloudRlt.duration;
            if(cloudRlt.duration > 0){
                cloudRlt.bit_rate = MediaProbe.getVideoBitrate(localPath);
            }

            //字幕信息
            if (ValidationUtils.isStringNotEmpty(musicBean.krc_path)) {
                cloudRlt.lyrics_path = musicBean.krc_path;
                cloudRlt.lyrics_type = "krc";
            } else if (ValidationUtils.isStringNotEmpty(musicBean.lrc_path)) {
                cloudRlt.lyrics_path = musicBean.lrc_path;
                cloudRlt.lyrics_type = "lrc";
            } else {
                cloudRlt.lyrics_path = "";
            }
            cloudRlt.id = musicBean.id;
            cloudRlt.name = musicBean.name;
            cloudRlt.code = musicBean.code;
            cloudRlt.url = musicBean.audio_url;
            cloudRlt.font = musicBean.fontInfo;
            cloudRlt.color = musicBean.colorInfo;
            cloudRlt.lrc_jieba_path = musicBean.lrc_jieba_path;
            cloudRlt.krc_jieba_path = musicBean.krc_jieba_path;
            userData.audios.add(cloudRlt);
            // Uses mvTemplateCloudCode directly, not the mv_data fallback, so it can be empty even
            // when MVConfig.cloud_code was filled from mv_data.
            cloudAskRequest.template_data.mv_cloud_code = MediaSingleInstance.INSTANCE.mvTemplateCloudCode;
        }
        return cloudAskRequest;
    }

    public static class TemplateData {
        public String template_cloud_code;
        public int video_text_type;
        public String mv_cloud_code;
        public String color_cloud_code;
        public String font_cloud_code;
        public String style_cloud_code;
    }

    /**
     * segments, audios and records stay null when there is nothing to add, and mv stays null
     * outside MV mode.
     */
    public static class UserData {
        public boolean original_sound;
        public Header header;
        public Tail tail;
        public List<Photo> segments;
        public float record_volume;
        public float video_volume;
        public List<CloudAudioInfo> audios;
        public List<CloudAudioInfo> records;
        public MVConfig mv;
    }



    public static class MVConfig {
        public String cloud_code;
        public String etag;
        public String path;
    }

    public static class Header {
        public String text;
    }

    public static class Tail {
        public String author;
    }

    /**
     * x and y are the crop's top-left corner; width and height come from the right minus left and
     * bottom minus top differences.
     */
    public static class Rect {
        public int width;
        public int height;
        public int x;
        public int y;
    }

    /**
     * Shared by photo, video and subtitle segments, so fields a type does not use keep their
     * defaults; for example, photo and subtitle segments send start 0 and end -1.
     */
    public static class Photo {
        public String type;
        public String path;
        public String absolute_path;
        public String text;
        public int rotate;
        public Rect rect;
        public float start;
        public float end = -1;
        public int top;
        public float size;
        public String etag;
        public float length;
        public int bit_rate;
        public long material_id;
        public String material_code;
        public String material_user_name_zh;
        public String material_user_name_en;

        @Override
        public String toString() {
            return "Photo{" +
                    "type='" + type + '\'' +
                    ", path='" + path + '\'' +
                    ", absolute_path='" + absolute_path + '\'' +
                    ", text='" + text + '\'' +
                    ", rotate=" + rotate +
                    ", rect=" + rect +
                    ", start=" + start +
                    ", end=" + end +
                    ", top=" + top +
                    ", size=" + size +
                    ", etag='" + etag + '\'' +
                    ", length=" + length +
                    ", bit_rate=" + bit_rate +
                    ", material_id=" + material_id +
                    ", material_code='" + material_code + '\'' +
                    ", material_user_name_zh='" + material_user_name_zh + '\'' +
                    ", material_user_name_en='" + material_user_name_en + '\'' +
                    '}';
        }
    }
}
