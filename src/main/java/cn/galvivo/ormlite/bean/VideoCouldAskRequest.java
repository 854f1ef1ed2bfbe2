/*
 * Plain data holder for a request that describes a video to produce: device and app identity, a
 * template, the target duration and hd value, lyric file paths, and user data made of video
 * segments and audio tracks. The first five fields are filled by field initializers from build,
 * config and device utilities, so they are read each time an instance is constructed and callers
 * need not set them.
 */
package cn.galvivo.ormlite.bean;

import android.os.Build;

import cn.galvivo.util.AppInfoUtil;

import java.util.List;

import app.config.AppConfig;

import app.util2.DeviceInfo;

public class VideoCouldAskRequest {

    public String render_version = AppConfig.versionName;
    public String name = Build.MANUFACTURER;
    public String device_type = Build.MODEL;
    public String os = DeviceInfo.getOs();
    public String app_version = AppInfoUtil.getVersionName();
    public String template_id;
    public int mp4_duration;
    public int hd;
    public Template template_data;
    public UserData user_data;
    public String lrc_path;
    public String krc_path;

    public static class Template {
        public String template_id;
    }

    /**
     * One segment with its float time points, pixel size, bit rate and sizes, a plain and a
     * converted file reference each paired with an etag, and optional filter, text and transition
     * strings.
     */
    public static class Source {
        public String id;
        public String type;
        public float duration;
        public int width_pixel;
        public int height_pixel;
        public String path;
        public String localPath;
        public float start;
        public float end;
        public int bit_rate;
        public float size;
        public float length;
        public float beforeStart;
        public float beforeEnd;
        public boolean isCrop;
        public String convertPath;
        public boolean isConvert;
        public String convertEtag;
        public String etag;
        public long file_size;
        public String filter;
        public String text;
        public String transition;
    }

    /**
     * Audio track entry that follows Source in pairing local and converted paths with etags, and
     * adds url, audio_type, name and artist.
     */
    public static class Audio {
        public String path;
        public String url;
        public float start;
        public float end;
        public float length;
        public float size;
        public float duration;
        public int bit_rate;
        public long file_size;
        public String type;
        public String audio_type;
        public String name;

        public String localPath;
        public float beforeEnd;
        public float beforeStart;
        public boolean isConvert;
        public String convertPath;
        public String convertEtag;
        public String etag;
        public String artist;
    }

    public static class UserData {
        public List<Source> segments;
        public List<Audio> audios;
        public boolean original_sound = false;
    }
}
