package cn.galvivo.bean;

import cn.galvivo.ui.activity.bean.HonorPieceInfo;

import java.util.Date;
import java.util.Map;

import json.JsonUtil;
import org.json.JSONObject;

/**
 * One video item on a user's page ("videos") as ServerHandler.parseUserVideo reads it and
 * UserVideoAdapter binds it: the fields and accessors of its first-commit siblings UserDynamicData
 * and UserCourseData (each a type of its own), plus the video's action banners (Video.actions, a
 * row of Banner) and its Location.
 */
public class UserVideoData {
    private boolean is_recommend;
    private int like_count;
    private JSONObject route;
    private JSONObject topic_route;
    private String item_id;
    private String topic_title;
    private String option;
    private boolean feed_top;
    private JSONObject target;
    private String traceid;
    private Date time;
    private User user;
    private boolean shared;
    /**
     * Starts as "" so reads before any setter do not see null. setTargetType can still store null.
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
    private int comments_count;
    private int follow_status;
    private String dm_item_id;
    private String summary;
    private int restrict_gift;
    private int restrict_share;

    /**
     * The bean property is "commentCount" while the field is comments_count.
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

    public JSONObject getRoute() {
        return route;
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

    public boolean isFeed_top() {
        return feed_top;
    }

    /**
     * Returns an int despite the "is" prefix, so JavaBeans introspection does not see a boolean
     * property here.
     */
    public int isFollow_status() {
        return follow_status;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Returns the raw int flag; the "is" prefix does not make it a boolean.
     */
    public int isRestrict_gift() {
        return restrict_gift;
    }

    /**
     * Same pattern as isRestrict_gift: a raw int with no range check.
     */
    public int isRestrict_share() {
        return restrict_share;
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

    public void setFeed_top(boolean feed_top) {
        this.feed_top = feed_top;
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

    public void setRestrict_gift(int restrict_gift) {
        this.restrict_gift = restrict_gift;
    }

    public void setRestrict_share(int restrict_share) {
        this.restrict_share = restrict_share;
    }

    public void setRoute(JSONObject route) {
        this.route = route;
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
     * Accepts the raw JSON object and converts it with JsonUtil into the nested User type. A null
     * argument leaves the previous user untouched rather than clearing it.
     */
    public void setUser(JSONObject object) {
        if(object != null) {
            this.user = JsonUtil.fromJson(object, User.class);
        }

    }

    /**
     * Topic payload. It nests its own Location, which Video below also uses.
     */
    public static class Topic {
        public String id;
        public String topic;
        public JSONObject comment_route;
        public int view_count;
        public JSONObject topic_route;
        public String name;
        public Location location;
        public int comments_count;
        public int like_count;
        public String content;
        /**
         * A String, unlike the Date used for time on the outer bean; no parsing happens here.
         */
        public String time;
        public String desc;
        public int share_count;
        public int is_fine;

        public static class ContentPhoto {
            public String logo_path;
            public String photo_path;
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

    /** The action banners under a video: a picture of width x height, or a row of buttons. */
    public static class Actions {
        public String logo_url;
        public int width;
        public int height;
        public JSONObject route;
        public java.util.List<Banner> list;
    }

    public static class Banner {
        public String icon_url;
        public int width;
        public int height;
        public int button_type;
        public JSONObject route;
    }

    public static class Live {
        public String name;
        public String desc;
        public String cover;
        public int member_count;
        public String logo_path;
        public JSONObject route;
        public int watched_count;
        public String logo_url;
        public int playCount;
    }

    /**
     * A distinct type from UserCourseData.KtvWork with identical fields.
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

    public static class Video {
        public String name;
        public String race;
        /**
         * Boxed Boolean, so it can be null when unset; unboxing it directly would throw in that
         * case.
         */
        public Boolean play_check;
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
        public Location location;
        public Actions actions;
        public String content;
        public int like_count;
        public int share_count;
        public int digested;
        public int play_count;
        public int is_fine;
        public int mp4_width;
        public int mp4_height;
        public int restrict_share;
        public int restrict_gift;
        public int honor_header;
        public int honor_tail;
        public String privacy_share_text;
        public int privacy_type;
        /**
         * Typed with the activity-layer bean HonorPieceInfo, so this bean class depends on that
         * package.
         */
        public HonorPieceInfo honorPieceInfo;

        /**
         * Lists the fields explicitly, so new fields do not appear here unless they are added by
         * hand. location has no toString of its own and prints as the default type name and hash.
         * play_check prints "null" when unset.
         */
        @Override
        public String toString() {
            return "Video{" +
                    "play_check=" + play_check +
                    ", mp4_url='" + mp4_url + '\'' +
                    ", name='" + name + '\'' +
                    ", honor_header=" + honor_header +
                    ", honor_tail=" + honor_tail +
                    ", mp4_height=" + mp4_height +
                    ", mp4_width=" + mp4_width +
                    ", like_count=" + like_count +
                    ", comments_count=" + comments_count +
                    ", share_count=" + share_count +
                    ", logo_url='" + logo_url + '\'' +
                    ", hot_url='" + hot_url + '\'' +
                    ", hot=" + hot +
                    ", hot_route=" + hot_route +
                    ", privacy_type=" + privacy_type +
                    ", privacy_share_text='" + privacy_share_text + '\'' +
                    ", play_count=" + play_count +
                    ", content='" + content + '\'' +
                    ", route=" + route +
                    ", race='" + race + '\'' +
                    ", expired=" + expired +
                    ", is_fine=" + is_fine +
                    ", digested=" + digested +
                    ", id=" + id +
                    ", video_censor=" + video_censor +
                    ", duration=" + duration +
                    ", location=" + location +
                    ", honorPieceInfo=" + honorPieceInfo +
                    '}';
        }
    }

    /**
     * Same shape as UserCourseData.User but a separate type. Converting one into the other needs
     * an explicit copy or a JSON round trip.
     */
    public static class User {
        private boolean followed;
        private String icon;
        private int more_rec_users;
        private JSONObject more_rec_users_route;
        /**
         * The array is returned and stored by reference, with no copy.
         */
        private RecUser[] rec_users;
        private int vip;
        private long time;
        private String pendant_path;
        private String vipIcon;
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
         * One recommended user inside rec_users; public fields only.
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
