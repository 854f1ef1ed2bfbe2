package cn.galvivo.modules.main.model.bean;

import java.util.List;

import cn.galvivo.ormlite.model.User;

/**
 * A page of what the video page's recommend tab lists under a work (lives, courses, other works:
 * ApiService.getAdRecommendRx, /v2/video/{video_id}/recommend).
 */
public class VideoDetailAdListEntity {
    public List<VideoDetailAdEntity> list;

    public static class VideoDetailAdEntity {
        public String seq;
        public String type;
        public String title;
        public String logo_url;
        public String desc;
        public String btn_text;
        public String status_icon;
        public User user;
        public String item_id;
        public String place_type;
        public java.util.Map<String, Object> route;
    }
}
