/*
 * Maps one row of the ORMLite studio table, adding an icon, a user's details, several counters and
 * a type to what EventStudioParent provides. Annotated fields are stored columns. The comment,
 * video, status and member lists are transient and unannotated, so they exist only in memory and
 * are not stored by ORMLite or Java serialization. Each getter and setter reads or replaces one
 * field with no checks, and the list getters return the live list.
 */
package cn.galvivo.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "studio")
public class Studio extends EventStudioParent {
    private static final long serialVersionUID = 6392521361907432906L;
    /**
     * The icon's path and its ETag are two independent columns; setting one leaves the other
     * unchanged.
     */
    @DatabaseField(columnName = "icon_path")
    private String iconPath;
    @DatabaseField(columnName = "icon_etag")
    private String iconEtag;
    @DatabaseField(columnName = "who_id")
    private Integer whoId;
    /**
     * Defaults to when the object is built, so a fresh studio reads as joined now until a loaded
     * or set value replaces it.
     */
    @DatabaseField(columnName = "joined_at")
    private Date joinedAt = new Date();
    /**
     * The user id, name, icon and gender are plain columns copied onto this row rather than a link
     * to a User record, so they change only through these setters or a reload.
     */
    @DatabaseField(columnName = "user_id")
    private Integer userId;
    @DatabaseField(columnName = "user_name")
    private String userName;
    @DatabaseField(columnName = "user_icon")
    private String userIcon;
    @DatabaseField(columnName = "user_gender")
    private String userGender;
    /**
     * This counter and the ones below it start at 0, so a new object returns 0 rather than null.
     * They are stored apart from the lists and are not updated when a list is set or changed.
     */
    @DatabaseField(columnName = "comments_count")
    private Integer commentsCount = 0;
    @DatabaseField(columnName = "members_count")
    private Integer membersCount = 0;
    @DatabaseField(columnName = "statuses_count")
    private Integer statusesCount = 0;
    @DatabaseField(columnName = "videos_count")
    private Integer videosCount = 0;
    @DatabaseField(columnName = "photos_count")
    private Integer photosCount = 0;
    @DatabaseField(columnName = "scenes_count")
    private Integer scenesCount = 0;
    /**
     * Like whoId and userId, this has no default and is null until it is set or loaded.
     */
    @DatabaseField(columnName = "studio_type")
    private Integer studioType;
    /**
     * These are the in-memory lists, and their sizes need not match the stored counters above.
     */
    private transient List<Comment> comments = new ArrayList<>();
    private transient List<Video> videos = new ArrayList<>();
    private transient List<Statuse> statuses = new ArrayList<>();
    private transient List<Member> members = new ArrayList<>();

    public Date getJoinedAt() {
        return this.joinedAt;
    }

    public void setJoinedAt(Date joinedAt) {
        this.joinedAt = joinedAt;
    }

    public Integer getUserId() {
        return this.userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return this.userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserGender() {
        return this.userGender;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public Integer getCommentsCount() {
        return this.commentsCount;
    }

    public void setCommentsCount(Integer commentsCount) {
        this.commentsCount = commentsCount;
    }

    public Integer getMembersCount() {
        return this.membersCount;
    }

    public void setMembersCount(Integer membersCount) {
        this.membersCount = membersCount;
    }

    public Integer getStatusesCount() {
        return this.statusesCount;
    }

    public void setStatusesCount(Integer statusesCount) {
        this.statusesCount = statusesCount;
    }

    public Integer getVideosCount() {
        return this.videosCount;
    }

    public void setVideosCount(Integer videosCount) {
        this.videosCount = videosCount;
    }

    public Integer getPhotosCount() {
        return this.photosCount;
    }

    public void setPhotosCount(Integer photosCount) {
        this.photosCount = photosCount;
    }

    public Integer getScenesCount() {
        return this.scenesCount;
    }

    public void setScenesCount(Integer scenesCount) {
        this.scenesCount = scenesCount;
    }

    public Integer getStudioType() {
        return this.studioType;
    }

    public void setStudioType(Integer studioType) {
        this.studioType = studioType;
    }

    public Integer getWhoId() {
        return this.whoId;
    }

    public void setWhoId(Integer whoId) {
        this.whoId = whoId;
    }

    public String getIconPath() {
        return this.iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getIconEtag() {
        return this.iconEtag;
    }

    public void setIconEtag(String iconEtag) {
        this.iconEtag = iconEtag;
    }

    public List<Comment> getComments() {
        return this.comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public List<Video> getVideos() {
        return this.videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    public List<Statuse> getStatuses() {
        return this.statuses;
    }

    public void setStatuses(List<Statuse> statuses) {
        this.statuses = statuses;
    }

    public List<Member> getMembers() {
        return this.members;
    }

    public void setMembers(List<Member> members) {
        this.members = members;
    }
}
