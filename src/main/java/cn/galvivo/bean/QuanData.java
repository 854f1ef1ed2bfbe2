/*
 * Carries one circle feed item from parsing to the feed screens: share, coupon, diamond and topic
 * data sit in public fields written directly, the rest in private fields written through one
 * setter each. No field has a default, so each stays null until assigned, and the boxed counts and
 * flags need a null check before unboxing.
 */
package cn.galvivo.bean;

import java.util.Date;
import java.util.List;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.User;
import org.json.JSONObject;

/**
 * One item of a circle (quan) feed as ServerHandler.parseQuanData/parseQuanDataList read it:
 * the target is the parsed video, album, status, share, ad or live.
 */
public class QuanData implements java.io.Serializable {
    public Integer share_count;
    public Integer food_coupon_count;
    public Integer diamond_count;
    public String food_coupon_history;
    public List<User> food_coupon_sender;
    /**
     * Boxed Boolean: null means it was never set, which is not the same as false.
     */
    public Boolean sent_coupon;
    public String dm_item_id;
    public String topic;
    public JSONObject mTopic_route;

    private Integer id;
    private Integer likeCount;
    private Integer commentCount;
    private Boolean liked;
    private String info;
    /**
     * setTime keeps the given Date object itself, and Date is mutable, so changing that object
     * afterwards changes this item's time.
     */
    private Date time;
    private String option;
    private String seq;
    private JSONObject video_route;
    private List<User> likers;
    private List<Comment> comments;
    private User user;
    private String targetType;
    /**
     * Typed as Object so one field can hold whichever parsed kind the item points at; targetType
     * names that kind, so a reader checks it before casting.
     */
    private Object target;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setVideo_route(JSONObject video_route) {
        this.video_route = video_route;
    }

    public void setLikers(List<User> likers) {
        this.likers = likers;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setTarget(Object target) {
        this.target = target;
    }
}
