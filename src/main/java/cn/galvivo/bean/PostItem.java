/*
 * Carries one feed row as a serializable holder with no logic: whoever parses a row fills it
 * through the setters and the feed screens read it back through the getters. Every field starts
 * null until its setter runs, so counts, flags and lists may all be absent.
 */
package cn.galvivo.bean;

import java.io.Serializable;
import java.util.List;

import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.User;

/**
 * One row of a post bar's feed: the item's server id, its kind ("video", "album", "status",
 * "live", "comment", "ad_image",...) and what it holds, its author, likes and comments.
 */
public class PostItem implements Serializable {
    private Integer itemId;
    private String feedType;
    /**
     * The row's content is typed as AdUserInfo whatever feedType says, and both its getter and
     * setter use that type.
     */
    private AdUserInfo postFeed;
    private User user;
    /**
     * Boxed, so null means never set and differs from false; unboxing a null into a boolean throws
     * NullPointerException.
     */
    private Boolean liked;
    private Integer likeCount;
    private Integer commentCount;
    private List<User> likers;
    private List<Comment> comments;

    public Integer getItemId() {
        return itemId;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public String getFeedType() {
        return feedType;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public AdUserInfo getPostFeed() {
        return postFeed;
    }

    public void setPostFeed(AdUserInfo postFeed) {
        this.postFeed = postFeed;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public List<User> getLikers() {
        return likers;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show through
     * getLikers; setComments does the same.
     */
    public void setLikers(List<User> likers) {
        this.likers = likers;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }
}
