/*
 * Data model of one published topic post: its counts, flags, timestamps, owning topic, publisher
 * and author, an optional location, photos and AI tips. The nested types hold each photo's image
 * URLs, a user's display fields and a place. Several yes/no states, such as is_like and is_fine,
 * are ints rather than booleans, and the routes are untyped maps.
 */
package cn.galvivo.modules.topic.bean;

import cn.galvivo.ormlite.model.AITips;

import java.util.List;
import java.util.Map;

public class TopicContentBean {
    public int audit_status;
    public int comment_count;
    public int content_type;
    public String created_at;
    public String detail;
    public int id;
    public int is_fine;
    public boolean owner;
    public long seq;
    public Map<?, ?> topic_route;
    public int topic_id;
    public int user_id;
    public String title;
    public String text;
    public int show_type;
    public double point;

    public TopicBaseBean topic;
    public TopicContentUser publisher;
    public TopicContentUser user;
    public Location location;
    public List<TopicContentItem> photos;

    public int like_count;
    public int is_like;
    public int view_count;
    public int share_count;
    public int delete_flg;
    public int is_week_rank_content;
    public Map<?, ?> participant_route;
    public Map<?, ?> location_route;
    public String updated_at;
    public int follow_state;
    public AITips ai_tips;

    public static class TopicContentItem {
        public String thumb_img_url;
        public String img_url;
        public String download_img_url;
        public String type;
    }

    public static class TopicContentUser {
        public int id;
        public String icon;
        public String name;
        public int vip;
        public String icon_url;
        public String stamp_url;
        public String pendant_url;
        public String pendant_path;
        public String tag;
    }

    /**
     * Only full_name is public; the other fields have no accessors here, so code outside this
     * class can reach them only through reflection.
     */
    public static class Location {
        private int content_id;
        private int id;
        private double latitude;
        private double longitude;
        private String name;
        private String poi_id;
        private String adcode;

        public String full_name;
    }
}
