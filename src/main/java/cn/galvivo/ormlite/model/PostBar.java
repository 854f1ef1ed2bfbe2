/*
 * Describes one post bar both as an ORMLite row in "post_bar" and as a Serializable object carried
 * between screens. The columns hold the local and server ids, flags, counters, image etag/path
 * pairs and the owner's name, icon and VIP value. Every column is an object type (Integer,
 * Boolean, String, Date), so a value that was never sent stays null rather than zero or false. The
 * lists fetched with the bar (rules, sub types, contributing users, photos, post items) have no
 * column and are transient, so they exist only on the in-memory object. routine is neither a
 * column nor transient, and the three public URL strings are plain fields, so these survive Java
 * serialization but never reach the table.
 */
package cn.galvivo.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Date;
import java.util.List;

/**
 * PostBar row (table "post_bar").
 */
@DatabaseTable(tableName = "post_bar")
public class PostBar implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Local key assigned by the database on insert. idInServer below is the bar's id on the
     * server; the two values are independent.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;
    /**
     * Indexed so that lookups of a bar by its server id use the index instead of scanning
     * post_bar.
     */
    @DatabaseField(columnName = "id_in_server", index = true)
    private Integer idInServer;
    /**
     * This Boolean and the ones below can be null when no value was set, and their getters return
     * that null. Unboxing one straight into a boolean then throws NullPointerException.
     */
    @DatabaseField(columnName = "admin_agree")
    private Boolean adminAgree;
    @DatabaseField(columnName = "channel_id")
    private Integer channelId;
    @DatabaseField(columnName = "everyone_scan")
    private Boolean everyoneScan;
    @DatabaseField(columnName = "first")
    private Boolean first;
    @DatabaseField(columnName = "followed")
    private Boolean followed;
    /**
     * Counters are Integer too, so a column that was never set reads back as null, not 0. Unlike
     * Slide.getShareCount, no getter here substitutes a default.
     */
    @DatabaseField(columnName = "followers_count")
    private Integer followersCount;
    @DatabaseField(columnName = "friend_only")
    private Boolean friendOnly;
    /**
     * Icon and logo each come as an etag plus a path, and both parts are stored. The matching
     * icon_url and logo_url fields at the end of the class are not stored.
     */
    @DatabaseField(columnName = "icon_etag")
    private String iconEtag;
    @DatabaseField(columnName = "icon_path")
    private String iconPath;
    @DatabaseField(columnName = "info")
    private String info;
    /**
     * ORMLite reads and writes these annotated fields directly by reflection. Columns without
     * accessors, such as is_holding, still round-trip through the table.
     */
    @DatabaseField(columnName = "is_holding")
    private Boolean isHolding;
    @DatabaseField(columnName = "is_signed")
    private Boolean isSigned;
    @DatabaseField(columnName = "kind")
    private String kind;
    @DatabaseField(columnName = "logo_etag")
    private String logoEtag;
    @DatabaseField(columnName = "logo_path")
    private String logoPath;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "photos_count")
    private Integer photosCount;
    @DatabaseField(columnName = "post_points")
    private Integer postPoints;
    /**
     * Stored as a string column, so SQL ordering on it compares characters, not numeric values.
     */
    @DatabaseField(columnName = "rank")
    private String rank;
    @DatabaseField(columnName = "recommendation_kind")
    private String recommendationKind;
    /**
     * Transient and without a column: it is lost on Java serialization and never saved. It is null
     * after the bar is loaded from the table until setRules fills it.
     */
    private transient List<String> rules;
    @DatabaseField(columnName = "scenes_count")
    private Integer scenesCount;
    @DatabaseField(columnName = "signed_count")
    private Integer signedCount;
    @DatabaseField(columnName = "statuses_count")
    private Integer statusesCount;
    private transient List<String> subType;
    @DatabaseField(columnName = "user_id")
    private Integer userId;
    @DatabaseField(columnName = "videos_count")
    private Integer videosCount;
    @DatabaseField(columnName = "visible_limit")
    private String visibleLimit;
    @DatabaseField(columnName = "voted_count")
    private Integer votedCount;
    @DatabaseField(columnName = "participated")
    private Boolean participated;
    @DatabaseField(columnName = "channel_code")
    private String channelCode;
    /**
     * Transient and without a column, so it lives only on the in-memory object that
     * setContributeUsers filled.
     */
    private transient List<User> contributeUsers;
    @DatabaseField(columnName = "created_at")
    private Date createdAt;
    @DatabaseField(columnName = "h5")
    private Boolean h5;
    /**
     * Only the item logo string is a column. Its companion itemLogoETag at the end of the class is
     * not, so a reloaded bar has itemLogo but a null itemLogoETag.
     */
    @DatabaseField(columnName = "item_logo")
    private String itemLogo;
    @DatabaseField(columnName = "mark_url")
    private String mark_url;
    @DatabaseField(columnName = "new_applies_count")
    private Integer newAppliesCount;
    @DatabaseField(columnName = "news_count")
    private Integer newsCount;
    /**
     * Transient and not a column. Photo rows live in their own table, and no field here links them
     * to this bar's row.
     */
    private transient List<Photo> photos;
    @DatabaseField(columnName = "recommendation")
    private String recommendation;
    @DatabaseField(columnName = "seq")
    private String seq;
    @DatabaseField(columnName = "subscribe_count")
    private Integer subscribeCount;
    @DatabaseField(columnName = "type")
    private String type;
    @DatabaseField(columnName = "user_follow_state")
    private Integer userFollowState;
    @DatabaseField(columnName = "user_icon")
    private String userIcon;
    @DatabaseField(columnName = "user_name")
    private String userName;
    @DatabaseField(columnName = "user_vip")
    private Integer userVip;
    @DatabaseField(columnName = "works_count")
    private Integer worksCount;
    /**
     * Neither a column nor transient: it is not saved to post_bar, yet it is written along with
     * the bar whenever the bar is Java-serialized. Routine must therefore be serializable for that
     * serialization to succeed.
     */
    private cn.galvivo.bean.Routine routine;
    /**
     * Transient and not a column, so the loaded page of items is dropped on serialization and
     * absent from rows read back.
     */
    private transient List<cn.galvivo.bean.PostItem> postItems;
    /**
     * Public plain fields, read and written directly. They are kept through serialization but
     * never stored.
     */
    public String icon_url;
    public String itemLogoETag;
    public String logo_url;

    /**
     * Null until the bar has been created through ORMLite or loaded from the table.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdInServer() {
        return idInServer;
    }

    public void setIdInServer(Integer idInServer) {
        this.idInServer = idInServer;
    }

    public Boolean getAdminAgree() {
        return adminAgree;
    }

    public void setAdminAgree(Boolean adminAgree) {
        this.adminAgree = adminAgree;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }

    public Boolean getEveryoneScan() {
        return everyoneScan;
    }

    public void setEveryoneScan(Boolean everyoneScan) {
        this.everyoneScan = everyoneScan;
    }

    public Boolean getFirst() {
        return first;
    }

    public void setFirst(Boolean first) {
        this.first = first;
    }

    public Boolean getFollowed() {
        return followed;
    }

    public void setFollowed(Boolean followed) {
        this.followed = followed;
    }

    public Integer getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(Integer followersCount) {
        this.followersCount = followersCount;
    }

    public void setFriendOnly(Boolean friendOnly) {
        this.friendOnly = friendOnly;
    }

    public String getIconEtag() {
        return iconEtag;
    }

    public void setIconEtag(String iconEtag) {
        this.iconEtag = iconEtag;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getLogoEtag() {
        return logoEtag;
    }

    public void setLogoEtag(String logoEtag) {
        this.logoEtag = logoEtag;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotosCount(Integer photosCount) {
        this.photosCount = photosCount;
    }

    public void setPostPoints(Integer postPoints) {
        this.postPoints = postPoints;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getRecommendationKind() {
        return recommendationKind;
    }

    public void setRecommendationKind(String recommendationKind) {
        this.recommendationKind = recommendationKind;
    }

    /**
     * Returns the same list reference setRules stored, with no copy made, so changes by a caller
     * show on the bar. It is null when setRules has not run since the object was built, loaded or
     * deserialized.
     */
    public List<String> getRules() {
        return rules;
    }

    public void setRules(List<String> rules) {
        this.rules = rules;
    }

    public void setScenesCount(Integer scenesCount) {
        this.scenesCount = scenesCount;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getVideosCount() {
        return videosCount;
    }

    public void setVideosCount(Integer videosCount) {
        this.videosCount = videosCount;
    }

    public String getVisibleLimit() {
        return visibleLimit;
    }

    public void setVisibleLimit(String visibleLimit) {
        this.visibleLimit = visibleLimit;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setContributeUsers(List<User> contributeUsers) {
        this.contributeUsers = contributeUsers;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setH5(Boolean h5) {
        this.h5 = h5;
    }

    public void setItemLogo(String itemLogo) {
        this.itemLogo = itemLogo;
    }

    public void setMark_url(String mark_url) {
        this.mark_url = mark_url;
    }

    public void setNewAppliesCount(Integer newAppliesCount) {
        this.newAppliesCount = newAppliesCount;
    }

    public void setNewsCount(Integer newsCount) {
        this.newsCount = newsCount;
    }

    /**
     * Returns the same reference setPhotos stored. It is null after loading from the table or
     * deserializing.
     */
    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public void setRecommendation(String recommendation) {
        this.recommendation = recommendation;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setSubscribeCount(Integer subscribeCount) {
        this.subscribeCount = subscribeCount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserFollowState(Integer userFollowState) {
        this.userFollowState = userFollowState;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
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

    public void setWorksCount(Integer worksCount) {
        this.worksCount = worksCount;
    }

    public Integer getChannelId() {
        return channelId;
    }

    /**
     * Returns null, not false, when is_signed was never set.
     */
    public Boolean getIsSigned() {
        return isSigned;
    }

    public void setIsSigned(Boolean isSigned) {
        this.isSigned = isSigned;
    }

    public Integer getPhotosCount() {
        return photosCount;
    }

    public Integer getPostPoints() {
        return postPoints;
    }

    public String getRank() {
        return rank;
    }

    public Integer getSignedCount() {
        return signedCount;
    }

    public void setSignedCount(Integer signedCount) {
        this.signedCount = signedCount;
    }

    public Integer getStatusesCount() {
        return statusesCount;
    }

    public void setStatusesCount(Integer statusesCount) {
        this.statusesCount = statusesCount;
    }

    public Integer getVotedCount() {
        return votedCount;
    }

    public void setVotedCount(Integer votedCount) {
        this.votedCount = votedCount;
    }

    /** The bar's routine (post bar screens), null when it has none. */
    public cn.galvivo.bean.Routine getRoutine() {
        return routine;
    }

    public void setRoutine(cn.galvivo.bean.Routine routine) {
        this.routine = routine;
    }

    /** The page of the bar's feed loaded with it (post bar screens). */
    public List<cn.galvivo.bean.PostItem> getPostItems() {
        return postItems;
    }

    public void setPostItems(List<cn.galvivo.bean.PostItem> postItems) {
        this.postItems = postItems;
    }
}
