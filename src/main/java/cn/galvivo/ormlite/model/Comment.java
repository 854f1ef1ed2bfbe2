/*
 * Holds one comment exactly as the server delivers it, with no ORMLite annotations, so it has no
 * local table of its own. A comment nests its replies as further Comment objects and points to its
 * author and to the user it answers through User objects. Flat copies of the author's name, icon,
 * id and VIP value sit alongside those objects. Because the class is Serializable, a whole reply
 * tree can travel as one object, but Java serialization then throws NotSerializableException
 * unless every referenced User is Serializable too.
 */
package cn.galvivo.ormlite.model;

import java.util.List;

/**
 * Comment as the server sends it.
 */
public class Comment implements java.io.Serializable, cn.galvivo.bean.AdUserInfo {

    private static final long serialVersionUID = 1L;

    private String content;
    private String createdAt;
    /**
     * The string id and the integer idInServer are independent fields, and nothing here keeps them
     * in step, so each caller decides which one identifies the comment.
     */
    private String id;
    private Integer idInServer;
    private Integer likeCount;
    private Boolean liked;
    /**
     * Each reply is itself a Comment and may carry replies of its own. replyCount is stored
     * separately, so it can differ from this list's size. The list stays null until setReplies is
     * called.
     */
    private List<Comment> replies;
    private Integer replyCount;
    /**
     * replyId, replyName and replyUser all start null and are set independently of one another, so
     * any one of them can be present without the others.
     */
    private Integer replyId;
    private String replyName;
    private User replyUser;
    private Long seq;
    private String unionId;
    private User user;
    private String userIcon;
    private Integer userId;
    private String userName;
    private Integer userVip;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getIdInServer() {
        return idInServer;
    }

    public void setIdInServer(Integer idInServer) {
        this.idInServer = idInServer;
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

    public List<Comment> getReplies() {
        return replies;
    }

    public void setReplies(List<Comment> replies) {
        this.replies = replies;
    }

    public Integer getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(Integer replyCount) {
        this.replyCount = replyCount;
    }

    public Integer getReplyId() {
        return replyId;
    }

    public void setReplyId(Integer replyId) {
        this.replyId = replyId;
    }

    public User getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(User replyUser) {
        this.replyUser = replyUser;
    }

    public Long getSeq() {
        return seq;
    }

    public void setSeq(Long seq) {
        this.seq = seq;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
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

    public void setUserVip(Integer userVip) {
        this.userVip = userVip;
    }

    public Integer getUserVip() {
        return userVip;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }
}
