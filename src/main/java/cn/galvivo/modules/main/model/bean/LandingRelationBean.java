package cn.galvivo.modules.main.model.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * One card of the landing page's relation popup (LandingRelationActivity, the first item of its
 * RecommendBean): a title, a work with its author, what it was made with (material_data), and where
 * the author side (left_route) and the other side (right_route) lead. No file holds this bean:
 * written from LandingRelationActivity.
 */
public class LandingRelationBean implements Serializable {
    public String title;
    public User user;
    public Video video;
    public MaterialData material_data;
    public Map<String, Object> left_route;
    public Map<String, Object> right_route;

    public static class User implements Serializable {
        public int id;
        public String name;
        public String icon;
        public int register_days;
        public int video_count;
    }

    public static class Video implements Serializable {
        public int id;
        public String name;
        public String race;
        public String logo_url;
        public String mp4_url;
        public int mp4_width;
        public int mp4_height;
    }

    /** The template or old photo the work was made with; race "old_photo" for an old photo. */
    public static class MaterialData implements Serializable {
        public String race;
        public String logo_url;
        public String template_name;
        public String audio_name;
        public Map<String, Object> route;
    }
}
