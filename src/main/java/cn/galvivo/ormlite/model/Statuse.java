/*
 * Holds one status post as plain in-memory data: who posted it (user id, name, icon, gender), its
 * text, its attachments (audio, photos, videos, materials), its like, favourite and comment
 * counts, the viewer's own liked and faved flags, and the comments and likers that come with it.
 * It has no ORMLite annotations, so nothing here maps it to a table. Values go in through setters
 * and come out through getters, with no checks or conversion. Some fields have a setter but no
 * getter, so they can be filled but are not read back through this class.
 */
package cn.galvivo.ormlite.model;

import java.util.Date;
import java.util.List;

/**
 * Statuse as the server sends it.
 */
public class Statuse implements java.io.Serializable, cn.galvivo.bean.AdUserInfo {

    /**
     * Fixed at 1, so Java serialization accepts a stream written by another build of this class
     * only while the field layout stays compatible; changing it makes older serialized copies
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    private List<Audio> audios;
    private String commentContent;
    /**
     * Counts are Integer and flags are Boolean, so each stays null until its setter runs. Unboxing
     * one straight into an int or boolean throws NullPointerException when nothing set it, as
     * getLikeCount() + 1 would.
     */
    private Integer commentCount;
    private String commentName;
    private Boolean digested;
    private Integer favCount;
    private Boolean faved;
    private Integer followState;
    private Integer idInServer;
    private String info;
    private Integer likeCount;
    private Boolean liked;
    private List<Material> materials;
    private List<Photo> photos;
    /**
     * Date is mutable, and setReleasedAt keeps the caller's instance, so changing that Date
     * afterwards changes this field too.
     */
    private Date releasedAt;
    private String userIcon;
    private Integer userId;
    private String userName;
    private List<Video> videos;
    private List<Comment> comments;
    private Integer itemId;
    private List<User> likers;
    private String seq;
    private String userGender;

    public List<Audio> getAudios() {
        return audios;
    }

    /**
     * All list setters keep the caller's list by reference, so later changes to that list show up
     * in this status.
     */
    public void setAudios(List<Audio> audios) {
        this.audios = audios;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public void setDigested(Boolean digested) {
        this.digested = digested;
    }

    public Integer getFavCount() {
        return favCount;
    }

    public void setFavCount(Integer favCount) {
        this.favCount = favCount;
    }

    public Boolean getFaved() {
        return faved;
    }

    public void setFaved(Boolean faved) {
        this.faved = faved;
    }

    public void setFollowState(Integer followState) {
        this.followState = followState;
    }

    public Integer getIdInServer() {
        return idInServer;
    }

    public void setIdInServer(Integer idInServer) {
        this.idInServer = idInServer;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public void setMaterials(List<Material> materials) {
        this.materials = materials;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public void setReleasedAt(Date releasedAt) {
        this.releasedAt = releasedAt;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public List<User> getLikers() {
        return likers;
    }

    public void setLikers(List<User> likers) {
        this.likers = likers;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }
}
