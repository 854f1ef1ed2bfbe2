package cn.galvivo.bean;

import java.util.Date;
import org.json.JSONObject;
import cn.galvivo.ormlite.model.LabelBean;

/**
 * One item of a square/topic feed (the "obs" list) as ServerHandler.parseQuanDataV5 reads it:
 * counters, trace ids, the user and target kept as the server's JSON. UserTopicData
 * and UserVideoData extend it with their own members.
 */
public class QuanDataV5 implements java.io.Serializable {
    private String targetType;
    private Integer quan_id;
    private Integer commentCount;
    private Integer likeCount;
    private Integer relationship;
    private Integer topic_id;
    private Boolean is_recommend;
    private Boolean liked;
    private String seq;
    private String dm_item_id;
    private String summary;
    private String topic;
    private Date time;
    private Integer follow_status;
    private JSONObject user;
    private JSONObject topic_route;
    private String item_id;
    private int flag_id;
    private String traceid;
    private String trace_info;
    private String scene_id;
    private Integer is_on_live;
    private JSONObject live_route;
    private String topic_title;
    private JSONObject route;
    private LabelBean honourLabel;
    private JSONObject target;

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setQuan_id(Integer quan_id) {
        this.quan_id = quan_id;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public void setRelationship(Integer relationship) {
        this.relationship = relationship;
    }

    public void setTopic_id(Integer topic_id) {
        this.topic_id = topic_id;
    }

    public void setIs_recommend(Boolean is_recommend) {
        this.is_recommend = is_recommend;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setDm_item_id(String dm_item_id) {
        this.dm_item_id = dm_item_id;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setFollow_status(Integer follow_status) {
        this.follow_status = follow_status;
    }

    public void setUser(JSONObject user) {
        this.user = user;
    }

    public void setTopic_route(JSONObject topic_route) {
        this.topic_route = topic_route;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public void setFlag_id(int flag_id) {
        this.flag_id = flag_id;
    }

    public void setTraceid(String traceid) {
        this.traceid = traceid;
    }

    public void setTrace_info(String trace_info) {
        this.trace_info = trace_info;
    }

    public void setScene_id(String scene_id) {
        this.scene_id = scene_id;
    }

    public void setIs_on_live(Integer is_on_live) {
        this.is_on_live = is_on_live;
    }

    public void setLive_route(JSONObject live_route) {
        this.live_route = live_route;
    }

    public void setTopic_title(String topic_title) {
        this.topic_title = topic_title;
    }

    public void setRoute(JSONObject route) {
        this.route = route;
    }

    public void setHonourLabel(LabelBean honourLabel) {
        this.honourLabel = honourLabel;
    }

    public void setTarget(JSONObject target) {
        this.target = target;
    }

    /**
     * A user as a group's settings list them (the admins, the members about to be cleared): the head
     * picture is what the settings page shows.
     */
    public static class User implements java.io.Serializable {
        public String id;
        public String name;
        public String icon_url;
    }

    // home10: what the follow feed (Quan5Fragment, QuanAdapterV5) reads of an item.
    public String getTargetType() {
        return targetType;
    }

    public Integer getQuan_id() {
        return quan_id;
    }

    public String getSeq() {
        return seq;
    }

    public String getSummary() {
        return summary;
    }

    public Integer getFollow_status() {
        return follow_status;
    }

    public JSONObject getUser() {
        return user;
    }

    public JSONObject getTarget() {
        return target;
    }

    public JSONObject getRoute() {
        return route;
    }

    /** The video an item's target holds (its length in seconds: the follow feed reports how much of it was watched). */
    public static class Video implements java.io.Serializable {
        public int id;
        public String name;
        public String logo_url;
        public long duration;
    }

    /** The living users the follow page's top row shows (QuanLiveAdapter): a null id is its 更多 tile. */
    public static class RecLives implements java.io.Serializable {
        public static class Live implements java.io.Serializable {
            public String id;
            public String icon;
            public java.util.Map live_route;
        }
    }
}
