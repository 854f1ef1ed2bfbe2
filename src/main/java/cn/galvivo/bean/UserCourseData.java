/*
 * Holds one course feed entry as a mutable bean, ready to be filled field by field and read back.
 * Most values are stored exactly as they arrive: counts, ids, flags, strings, a Date, and several
 * org.json JSONObject values that are kept unparsed. The one conversion is in setUser, which turns
 * a JSONObject into the nested User type through JsonUtil.fromJson. KtvWork, Location and Video
 * are public-field holders that no field of the outer class refers to, and Video uses Location for
 * its place data.
 */
package cn.galvivo.bean;

import java.util.Date;
import java.util.Map;

import json.JsonUtil;
import org.json.JSONObject;

/**
 * Apart from the two wrappers below, each field is read and written only through its getter and
 * setter, with no validation or defaulting other than targetType.
 */
public class UserCourseData {
    private boolean is_recommend;
    private int like_count;
    /**
     * Kept as a raw JSONObject; nothing here reads keys from it, so callers must know its layout.
     */
    private JSONObject topic_route;
    private String item_id;
    private String topic_title;
    private String option;
    private JSONObject target;
    private String traceid;
    private Date time;
    /**
     * Filled only by setUser(JSONObject); no setter takes a User, so a User read from one entry
     * cannot be handed directly to another.
     */
    private User user;
    private boolean shared;
    /**
     * Starts as the empty string rather than null, so getTargetType returns "" for an entry that
     * was never given a type.
     */
    private String targetType = "";
    private int flag_id;
    private int shareCount;
    private String scene_id;
    private int quan_id;
    private String topic;
    private String seq;
    private int relationship;
    private boolean liked;
    private int topic_id;
    private String trace_info;
    /**
     * Exposed under the property name commentCount rather than comments_count, so code matching
     * names to fields must use the getter names.
     */
    private int comments_count;
    private int follow_status;
    private String dm_item_id;
    private String summary;

    /**
     * Reads comments_count; the accessor name and the field name differ, as they do for like_count
     * and getLikeCount.
     */
    public int getCommentCount() {
        return comments_count;
    }

    public String getDm_item_id() {
        return dm_item_id;
    }

    public int getFlag_id() {
        return flag_id;
    }

    public boolean getIs_recommend() {
        return is_recommend;
    }

    public String getItem_id() {
        return item_id;
    }

    public int getLikeCount() {
        return like_count;
    }

    public String getOption() {
        return option;
    }

    public int getQuan_id() {
        return quan_id;
    }

    public int getRelationship() {
        return relationship;
    }

    public String getScene_id() {
        return scene_id;
    }

    public String getSeq() {
        return seq;
    }

    public int getShareCount() {
        return shareCount;
    }

    public String getSummary() {
        return summary;
    }

    public JSONObject getTarget() {
        return target;
    }

    public String getTargetType() {
        return targetType;
    }

    public Date getTime() {
        return time;
    }

    public String getTopic() {
        return topic;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public JSONObject getTopic_route() {
        return topic_route;
    }

    public String getTopic_title() {
        return topic_title;
    }

    public String getTrace_info() {
        return trace_info;
    }

    public String getTraceid() {
        return traceid;
    }

    public User getUser() {
        return user;
    }

    /**
     * Returns an int despite the "is" prefix; JavaBeans introspection accepts "is" getters only
     * for boolean, so tools that rely on it will not see this as the property's getter.
     */
    public int isFollow_status() {
        return follow_status;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isShared() {
        return shared;
    }

    public void setCommentCount(int comments_count) {
        this.comments_count = comments_count;
    }

    public void setDm_item_id(String dm_item_id) {
        this.dm_item_id = dm_item_id;
    }

    public void setFlag_id(int flag_id) {
        this.flag_id = flag_id;
    }

    public void setFollow_status(int follow_status) {
        this.follow_status = follow_status;
    }

    public void setIs_recommend(boolean is_recommend) {
        this.is_recommend = is_recommend;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public void setLikeCount(int like_count) {
        this.like_count = like_count;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setQuan_id(int quan_id) {
        this.quan_id = quan_id;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public void setScene_id(String scene_id) {
        this.scene_id = scene_id;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTarget(JSONObject target) {
        this.target = target;
    }

    /**
     * Any value is stored as given, so passing null replaces the "" default and getTargetType can
     * then return null.
     */
    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public void setTopic_route(JSONObject topic_route) {
        this.topic_route = topic_route;
    }

    public void setTopic_title(String topic_title) {
        this.topic_title = topic_title;
    }

    public void setTrace_info(String trace_info) {
        this.trace_info = trace_info;
    }

    public void setTraceid(String traceid) {
        this.traceid = traceid;
    }

    /**
     * Converts the JSONObject into a User; a null argument is ignored and leaves any earlier user
     * in place, so this cannot clear the field.
     */
    public void setUser(JSONObject object) {
        if(object != null) {
            this.user = JsonUtil.fromJson(object, User.class);
        }

    }

    /**
     * video_route is a raw Map with no type parameters, so its entries come out as Object and must
     * be cast by the reader.
     */
    public static class KtvWork {
        public String name;
        public Map video_route;
        public String logo_url;
        public int play_count;
        public String info;
        public String cover;
        public int id;
        public int duration;
    }

    public static class Location {
        public String adcode;
        public String full_name;
        public int id;
        public double longitude;
        public String name;
        public double latitude;
        public String poi_id;
        public int content_id;
    }

    /**
     * Its location field is typed with this file's Location class, not the Location nested in
     * UserDynamicData.Topic.
     */
    public static class Video {
        public String name;
        public String race;
        public String hot_url;
        public JSONObject hot_route;
        public int hot;
        public String logo_url;
        public long duration;
        public int comments_count;
        public int video_censor;
        public int expired;
        public String mp4_url;
        public int id;
        public JSONObject route;
        public UserCourseData.Location location;
        public String content;
        public int like_count;
        public int share_count;
        public int digested;
        public int play_count;
        public int is_fine;
        public int mp4_width;
        public int mp4_height;
    }

    /**
     * A separate type from UserDynamicData.User even though the members match, so one cannot be
     * assigned to the other.
     */
    public static class User {
        private boolean followed;
        private String icon;
        private int more_rec_users;
        private JSONObject more_rec_users_route;
        /**
         * Exposed as a bare array; the getter and setter below pass the same array reference
         * through without copying it.
         */
        private RecUser[] rec_users;
        private int vip;
        private long time;
        private String pendant_path;
        private String vipIcon;
        /**
         * These three URL fields are public and have no accessors, unlike the private fields
         * around them, so they are read and written directly.
         */
        public String icon_url;
        public String pendant_url;
        public String stamp_url;
        private JSONObject route;
        private String name;
        private int id;

        public String getIcon() {
            return icon;
        }

        public int getId() {
            return id;
        }

        public int getMore_rec_users() {
            return more_rec_users;
        }

        public JSONObject getMore_rec_users_route() {
            return more_rec_users_route;
        }

        public String getName() {
            return name;
        }

        public String getPendant_path() {
            return pendant_path;
        }

        /**
         * Returns the stored array itself, so a caller that changes an element changes this User
         * too.
         */
        public RecUser[] getRec_users() {
            return rec_users;
        }

        public JSONObject getRoute() {
            return route;
        }

        public long getTime() {
            return time;
        }

        public int getVip() {
            return vip;
        }

        public String getVipIcon() {
            return vipIcon;
        }

        public boolean isFollowed() {
            return followed;
        }

        public void setFollowed(boolean followed) {
            this.followed = followed;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMore_rec_users(int more_rec_users) {
            this.more_rec_users = more_rec_users;
        }

        public void setMore_rec_users_route(JSONObject more_rec_users_route) {
            this.more_rec_users_route = more_rec_users_route;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPendant_path(String pendant_path) {
            this.pendant_path = pendant_path;
        }

        /**
         * Keeps the caller's array reference, so later changes the caller makes to that array show
         * up here.
         */
        public void setRec_users(RecUser[] rec_users) {
            this.rec_users = rec_users;
        }

        public void setRoute(JSONObject route) {
            this.route = route;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setVip(int vip) {
            this.vip = vip;
        }

        public void setVipIcon(String vipIcon) {
            this.vipIcon = vipIcon;
        }

        /**
         * Public-field holder for one entry of rec_users; follow_state is kept as an int, separate
         * from the outer followed boolean.
         */
        public static class RecUser {
            public String icon_url;
            public int vip;
            public int id;
            public JSONObject route;
            public String icon;
            public String summary;
            public int follow_state;
            public String name;
            public String gender;
        }
    }
}
