package cn.galvivo.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The friend-link landing page (GET /landing/relation): the friend who shared, the video they
 * shared, the comments on it and the suggested one-tap comments.
 */
public class RelationBean {
    public String title;
    @SerializedName("user_info")
    public User userInfo;
    public Video video;
    public List<Comment> comments;
    @SerializedName("default_comments")
    public List<DefaultComment> defaultComments;
    /** 0 not followed; 1 followed; 2 mutual; -1 the current user himself. */
    @SerializedName("follow_status")
    public int followStatus;

    public class User {
        public String id;
        public String name;
        @SerializedName("icon_url")
        public String icon;
        @SerializedName("register_day")
        public int registerDay;
        @SerializedName("video_count")
        public int videoCount;
    }

    public class Video {
        public String id;
        public String name;
        public String url;
        @SerializedName("logo_url")
        public String logoUrl;
        public int width;
        public int height;
        public String race;
    }

    public class Comment {
        public String id;
        @SerializedName("union_id")
        public String unionId;
        @SerializedName("created_at")
        public String createdTime;
        public String content;
        public User user;
    }

    public class DefaultComment {
        public String id;
        public String comment;
    }
}
