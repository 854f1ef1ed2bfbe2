/*
 * Holds a course list made of a tip text and course entries, where each entry has an id, an
 * ordering number, a title and nested video metadata. Every field is public and left at its
 * default until something assigns it.
 */
package cn.galvivo.modules.workroom.bean;

import java.util.List;
import java.util.Map;

public class WorkRoomCourseListBean {
    public String tip_content;
    public List<WorkRoomCourseBean> list;

    public static class WorkRoomCourseBean implements Comparable<WorkRoomCourseBean>{

        public int id;
        public int num;

        /**
         * Orders entries by num in ascending order, so sorting a list of them arranges courses by
         * that number; entries with equal num compare as 0.
         */
        @Override
        public int compareTo(WorkRoomCourseBean o) {
            if (num - o.num > 0) return 1;
            else if (num - o.num < 0) return -1;
            else return 0;
        }

        public String title;
        public VideoInfo video_info;
    }

    public static class VideoInfo {
        public int id;
        public String name;
        public int renderer;
        public int published;
        public int duration;
        public int hls;
        public int iqiyi_cdn;
        public int mobile_auto_play;
        public int wifi_auto_play;
        public int mute;
        public int shared;
        public Map<?, ?> video_route;
        public int mp4_height;
        public int mp4_width;
        public String mp4_url;
        public String mp4_path;
        public String mp4_etag;
        public String logo_url;
        public String logo_path;
        public String logo_etag;
        public String race;
    }
}
