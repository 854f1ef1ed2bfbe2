package cn.galvivo.ormlite.model;

import cn.galvivo.modules.main.model.bean.LocationBean;

/**
 * The body of a work's creation (POST /v2/video/create) as the topic publish screen sends a picked
 * video: the work under "video".
 */
public class PublishVideoBody {
    public PublishVideoBean video;

    public static class PublishVideoBean {
        public boolean upload;
        public String race;
        public int renderer;
        public String place;
        public String name;
        public String desc;
        public String mp4_path;
        public String mp4_etag;
        public int mp4_width;
        public int mp4_height;
        public String logo_path;
        public String logo_etag;
        public String storage;
        public float duration;
        public String code;
        public String udid;
        public int hd;
        public LocationBean location;
    }
}
