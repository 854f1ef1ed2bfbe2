/*
 * List of video courses. Each CourseInfo holds the course name and id, logo and MP4 file
 * references with the video size, playback state such as pause and seek position, duration, volume
 * and an RTMP URL.
 */
package cn.galvivo.modules.song_room.model.bean;

import androidx.annotation.NonNull;

import json.JsonUtil;

import java.util.List;

public class KtvCourseBean{
    public List<CourseInfo> list;

    public static class CourseInfo {

        public int enable;//是否能看视频直播，0表示视频版权过期或者无法操控,1表示可以显示并且操作该视频
        public String name ;//:视频课程名称
        public String id ;
        public String logo_path;
        public String logo_url;
        public String logo_etag;
        public String mp4_path;
        public String mp4_url;
        public String mp4_etag;
        public int mp4_height;
        public int mp4_width;
        public int pause;//1:暂停，0播放
        public float seek_to;//当前播放位置，秒为单位，启动时利用该值进行seek操作
        public String code;
        public String info;
        public String race;
        public int duration;
        public int volume;
        public String rtmp_url;

        @NonNull
        @Override
        public String toString() {
            // Serializes the whole object to JSON through JsonUtil, so the log output lists each
            // public field without a hand-kept field list.
            return JsonUtil.toJson(this);
        }
    }



}
