/*
 * Models a list of split-body backgrounds. Each entry carries display text, ids, a nested
 * VideoBean describing the clip's files and playback flags, and a SplitBodyBackgroundBean. The
 * top-level object holds the entries plus a mute flag.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.modules.split_body.bean.SplitBodyBackgroundBean;

import java.util.List;
import java.util.Map;

public class SplitBackgroundListResponse {
    public static class SplitBackgroudBean {
        public String id;
        public VideoBean video;
        /**
         * isLocal, isSelect, isDownloading and downloadProgress sit beside the descriptive fields.
         * They start false and 0 on a new instance and are plain public fields that any holder can
         * change.
         */
        public boolean isLocal;
        public String title;
        public String desc;
        public String tag_url;
        public int demo_id;
        public int topic_id;
        public String theme_name;
        public String tag_name;
        public String classify_name;
        public SplitBodyBackgroundBean background;
        public boolean isSelect;
        public boolean isDownloading;
        /**
         * An int with no enforced range. Callers decide what scale it uses.
         */
        public int downloadProgress;
    }
    public static class VideoBean {
        public int id;
        public int mp4_width;
        public int mp4_height;
        public String name;
        public String logo_url;
        public int mute;
        public int mobile_auto_play;
        public int wifi_auto_play;
        public String race;
        public String mp4_url;
        public String logo_path;
        public String mp4_path;
        public String mp4_etag;
        public String logo_etag;
        public int renderer;
        public int duration;
        public int published;
        public int hls;
        public int shared;
        public int iqiyi_cdn;
        public int author_id;
        /**
         * Typed as Map<?, ?>, so keys and values come back as Object and must be cast by whoever
         * reads them.
         */
        public Map<?, ?> video_route;
    }

    /**
     * Stays null until assigned, so readers should check it before iterating.
     */
    public List<SplitBackgroudBean> list;
    public int mute;
}
