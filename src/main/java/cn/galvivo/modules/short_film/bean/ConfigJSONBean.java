/*
 * Configuration with a type string, a Param block naming a background video, a mask video and a
 * total frame count, and a list of resources each identified by path and etag.
 */
package cn.galvivo.modules.short_film.bean;

import java.util.List;

public class ConfigJSONBean {
    public String type;
    public Param param;
    public List<Resource> resource;

    public static class Resource {
        public String path;
        public String etag;
    }

    public static class Param {
        public String background_video;//背景视频
        public String mask_video;//蒙板视频
        public int frame_count;//总帧数
    }
}
