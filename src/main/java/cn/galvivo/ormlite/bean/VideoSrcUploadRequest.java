/*
 * Plain data holders for uploading a rendered MP4 and its scene descriptions. The request carries
 * the MP4 path, its encoding info, a position, a temp id and user scenario data, and
 * SourceUploadResponse reports back a temp id, an error message and a video_state. Scenes are
 * described by Scenario objects whose data field may hold any of the five conf classes that
 * implement the CouldSrcConf marker. Most file references are a path paired with an etag, as in
 * Conf, Trans, Font, BackGImage, BackGVideo, Photo and the conf classes.
 */
package cn.galvivo.ormlite.bean;

import cn.galvivo.modules.short_film.bean.cloud.CloudUserScenariosInfo;

import java.util.List;

public class VideoSrcUploadRequest {

    /**
     * Named values for SourceUploadResponse.video_state.
     */
    public final static int VIDEO_STATE_NORMAL = 1;
    public final static int VIDEO_STATE_FAIL = 2;
    public final static int VIDEO_STATE_FINISH = 3;

    public String mp4_path;
    public MP4Info mp4_info;
    public String position;
    public String temp_id;
    public CloudUserScenariosInfo user_data;

    public static class SourceUploadResponse {
        public String temp_id;
        public String error_msg;
        public int video_state; // 1 is normal, 2 is failed, 3 is finish
    }

    /**
     * Groups an MVInfo of lyric paths with lists of audio clips and scenarios.
     */
    public static class Data {
            public MVInfo mv;
            public List<Audio> audios;
            public List<Scenario> scenarios;
    }

    public static class MVInfo {
        public String lrc_path;
        public String krc_path;
    }

    public static class Audio {
        public float start;
        public float end;
        public boolean local;
        public String path;
        public String etag;
    }

    /**
     * data holds one conf object, typed only by the marker interface, with type stored beside it
     * as a plain string; transition and conf are further path and etag references.
     */
    public static class Scenario {
        public CouldSrcConf data;
        public String type;
        public Trans transition;
        public Conf conf;
    }

    public static class Conf {
        public String path;
        public String etag;
    }

    public static class MP4Info {
        public int width_pixel;
        public int height_pixel;
        public int bit_rate;
        public int profile_type;
        public int hd;
    }

    /**
     * Empty marker interface: it declares no methods and only lets VideoConf, HeaderConf,
     * TextConf, PhotoConf and TailConf share the type of Scenario.data.
     */
    public interface CouldSrcConf {}

    public static class VideoConf implements CouldSrcConf {
        public String filter;
        public int rotate;
        public String path;
        public String etag;
        public float start;
        public float end;
        public float volume;
        public String scene_id;
        public Rect rect;
        public Text text;
    }

    public static class  HeaderConf implements CouldSrcConf {
        public String scene_id;
        public String filter;
        public String author_zh;
        public String author_en;
        public String text_color;
        public String title;
        public BackGImage background_image;
        public BackGVideo background_video;
        public Font font;
    }

    public static class TextConf implements CouldSrcConf {
        public String scene_id;
        public String filter;
        public String scenario_text;
        public String text_color;
        public BackGVideo background_video;
        public BackGImage background_image;
        public Font font;
    }

    public static class PhotoConf implements CouldSrcConf {
        public String filter;
        public BackGVideo background_video;
        public Text text;
        public List<Photo> photos;
    }

    public static class TailConf implements CouldSrcConf{
        public String star_zh;
        public String star_en;
        public String author_zh;
        public String author_en;
    }

    public static class Text {
        public String content;
        public int style;
        public String color1;
        public String color2;
        public Font font;
    }

    /**
     * Integer x and y with width w and height h, used by VideoConf and Photo.
     */
    public static class Rect {
        public int x;
        public int y;
        public int w;
        public int h;
    }

    public static class Trans {
        public String path;
        public String etag;
    }

    public static class Font {
        public String path;
        public String etag;
    }

    public static class BackGImage {
        public String path;
        public String etag;
    }

    public static class BackGVideo {
        public String path;
        public String etag;
    }

    public static class Photo {
        public String path;
        public Rect rect;
        public String etag;
        public int rotate;
    }

}
