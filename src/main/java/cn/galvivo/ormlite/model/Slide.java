/*
 * Defines the fields and accessors shared by stored works. It carries no @DatabaseTable of its
 * own, so its @DatabaseField columns take effect in the tables of subclasses that declare one,
 * with ORMLite reading and writing the fields by reflection. Every column is an object type, so an
 * absent value is null; getShareCount is the only getter that turns null into 0. Transient fields
 * exist only in memory. The unannotated non-transient fields, including the long run of public
 * snake_case fields, travel with Java serialization but are never written to a row.
 */
package cn.galvivo.ormlite.model;

import cn.galvivo.modules.main.model.bean.LocationBean;
import cn.galvivo.modules.song_room.model.bean.ConnectBG;
import cn.galvivo.modules.song_room.model.bean.KtvJoinRoomBean;
import cn.galvivo.modules.topic.bean.VideoDetailRankInfo;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Common base of the works stored locally: Video and Album rows share these columns; the fields without a column are filled from the server feeds.
 */
public class Slide implements java.io.Serializable, cn.galvivo.ui.view.v4.ResourceListAdapter.ResourceItem, cn.galvivo.bean.Works, cn.galvivo.bean.AdUserInfo {

    private static final long serialVersionUID = 1L;

    /**
     * Local key that ORMLite fills from the generated value on create. It is null on a work built
     * from a server feed until that work is stored.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;
    /**
     * Indexed server-side id of the work, separate from the local id. Lookups by server id use
     * this index.
     */
    @DatabaseField(columnName = "id_in_server", index = true)
    private Integer idInServer;
    @DatabaseField(columnName = "by_post_recommend")
    private Boolean byPostRecommend;
    @DatabaseField(columnName = "cat_id")
    private String catId;
    /**
     * Transient and without a column: the comment list is dropped by serialization and absent on
     * rows read back. getComments can therefore return null even when commentsCount is above 0.
     */
    private transient List<Comment> comments;
    @DatabaseField(columnName = "comments_count")
    private Integer commentsCount;
    @DatabaseField(columnName = "created_at")
    private Date createdAt;
    /**
     * deleteAt and deleteFlag are separate columns, and setting one does not touch the other.
     */
    @DatabaseField(columnName = "delete_at")
    private Date deleteAt;
    @DatabaseField(columnName = "delete_flag")
    private Boolean deleteFlag;
    /**
     * The column name desc matches an SQL keyword, so hand-written SQL against this table needs to
     * quote it.
     */
    @DatabaseField(columnName = "desc")
    private String desc;
    @DatabaseField(columnName = "digested")
    private Boolean digested;
    /**
     * Not a column and not transient: expired survives serialization but is null when the work is
     * reloaded from its table.
     */
    private Boolean expired;
    @DatabaseField(columnName = "fav_count")
    private Integer favCount;
    @DatabaseField(columnName = "faved")
    private Boolean faved;
    @DatabaseField(columnName = "follow_state")
    private Integer followState;
    @DatabaseField(columnName = "hls")
    private Boolean hls;
    @DatabaseField(columnName = "info")
    private String info;
    @DatabaseField(columnName = "is_subscribe")
    private Boolean is_subscribe;
    @DatabaseField(columnName = "item_id")
    private Integer itemId;
    @DatabaseField(columnName = "like_count")
    private Integer likeCount;
    @DatabaseField(columnName = "liked")
    private Boolean liked;
    /**
     * Transient list, not stored. The like_count column remains the only persisted figure for
     * likes.
     */
    private transient List<User> likers;
    /**
     * Stored with DataType.SERIALIZABLE, so ORMLite writes the LocationBean as Java-serialized
     * bytes into one column. LocationBean must stay Serializable and compatible with rows already
     * written.
     */
    @DatabaseField(columnName = "location", dataType = DataType.SERIALIZABLE)
    private LocationBean location;
    /**
     * Route maps here and below are raw Map types without columns. location_route is transient, so
     * only the in-memory object keeps it.
     */
    private transient Map location_route;
    @DatabaseField(columnName = "logo_etag")
    private String logoEtag;
    @DatabaseField(columnName = "logo_path")
    private String logoPath;
    /**
     * logoUrl is a stored column, unlike the public photo_zip_url and pendant_url further down.
     */
    @DatabaseField(columnName = "logo_url")
    private String logoUrl;
    @DatabaseField(columnName = "m3u8_url")
    private String m3u8Url;
    /**
     * mobileAutoPlay and wifiAutoPlay have no column and are not transient, so they survive
     * serialization but come back null on reload.
     */
    private Boolean mobileAutoPlay;
    /**
     * The main video is described by the mp4_* columns: etag, file id, height, path, URL and
     * width. Getters for width and height sit near the end of the class.
     */
    @DatabaseField(columnName = "mp4_etag")
    private String mp4Etag;
    @DatabaseField(columnName = "mp4_file_id")
    private String mp4FileId;
    @DatabaseField(columnName = "mp4_height")
    private Integer mp4Height;
    @DatabaseField(columnName = "mp4_path")
    private String mp4Path;
    @DatabaseField(columnName = "mp4_url")
    private String mp4Url;
    @DatabaseField(columnName = "mp4_width")
    private Integer mp4Width;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "pay_type")
    private String payType;
    @DatabaseField(columnName = "photo_zip")
    private String photoZip;
    @DatabaseField(columnName = "play_count")
    private Integer playCount;
    @DatabaseField(columnName = "play_check")
    private Boolean play_check;
    /**
     * published and publishedAt, like shared and sharedAt, are set independently, and no method
     * here keeps either pair in step.
     */
    @DatabaseField(columnName = "published")
    private Boolean published;
    @DatabaseField(columnName = "published_at")
    private Date publishedAt;
    @DatabaseField(columnName = "race")
    private String race;
    @DatabaseField(columnName = "recommendation")
    private String recommendation;
    @DatabaseField(columnName = "reference_count")
    private Integer referenceCount;
    @DatabaseField(columnName = "renderer")
    private Integer renderer;
    /**
     * In-memory selection state: not a column and not transient.
     */
    private Boolean selected;
    /**
     * seq is text, so SQL ordering on it compares characters, not numbers.
     */
    @DatabaseField(columnName = "seq")
    private String seq;
    @DatabaseField(columnName = "share_count")
    private Integer shareCount;
    @DatabaseField(columnName = "shared")
    private Boolean shared;
    @DatabaseField(columnName = "shared_at")
    private Date sharedAt;
    /**
     * slideCode, slideType and whoId are indexed, so queries filtering on them can use an index.
     */
    @DatabaseField(columnName = "slide_code", index = true)
    private String slideCode;
    @DatabaseField(columnName = "slide_type", index = true)
    private Integer slideType;
    private transient List<String> subType;
    @DatabaseField(columnName = "trade_no")
    private String tradeNo;
    @DatabaseField(columnName = "udid")
    private String udid;
    @DatabaseField(columnName = "uploaded")
    private Boolean uploaded;
    @DatabaseField(columnName = "user_icon")
    private String userIcon;
    /**
     * userIcon and userIconUrl are two separate columns, and setting one leaves the other
     * unchanged.
     */
    @DatabaseField(columnName = "user_icon_url")
    private String userIconUrl;
    @DatabaseField(columnName = "user_id")
    private Integer userId;
    @DatabaseField(columnName = "user_name")
    private String userName;
    /**
     * userRoute is stored as a string column, while video_route and location_route are in-memory
     * maps.
     */
    @DatabaseField(columnName = "user_route")
    private String userRoute;
    @DatabaseField(columnName = "user_vip")
    private Integer userVip;
    /**
     * Transient and not stored. getVideo_route returns null after loading or deserializing until
     * setVideo_route runs.
     */
    private transient Map video_route;
    @DatabaseField(columnName = "votes_count")
    private Integer votesCount;
    private Boolean wifiAutoPlay;
    @DatabaseField(columnName = "who_id", index = true)
    private Integer whoId;
    /**
     * From here down to the accessors, the public fields are filled and read directly. They have
     * no columns and are not transient, so they travel with Java serialization and are null or 0
     * on a work read from its table.
     */
    public Integer audio_only;
    public Integer bean_count;
    /**
     * bean_sender and the other List<User> fields are not transient, so serializing a work also
     * writes each listed User.
     */
    public List<User> bean_sender;
    public Integer bean_sender_count;
    public Integer could_set_privacy;
    public String bean_rankings;
    public String create_rank_route;
    public String detail_desc;
    public Integer diamond_count;
    public String error_msg;
    public Integer food_coupon_count;
    public List<User> food_coupon_sender;
    public String hot_url;
    public Boolean is_good;
    public Map ktv_route;
    public List<User> material_producer;
    public String pendant_path;
    public String pendant_url;
    public String photo_zip_url;
    /**
     * photos is a ConnectBG object, not a list of Photo rows.
     */
    public ConnectBG photos;
    public KtvJoinRoomBean.Playing playing;
    /**
     * progress, uploadStatus and work_status are primitive ints, so they default to 0 rather than
     * null when unset.
     */
    public int progress;
    public List<VideoDetailRankInfo> rank_list;
    public Boolean sent_bean;
    public String set_privacy_text;
    public String stamp_url;
    public int uploadStatus;
    /**
     * A SlideUser filled from feeds, kept apart from the stored userId, userName and userIcon
     * columns.
     */
    public SlideUser user;
    public int work_status;
    public Map work_status_route;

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

    /**
     * May return null as well as true or false, and a null unboxed into a boolean throws
     * NullPointerException; the same holds for the other Boolean getters.
     */
    public Boolean getUploaded() {
        return uploaded;
    }

    public void setUploaded(Boolean uploaded) {
        this.uploaded = uploaded;
    }

    public Boolean getByPostRecommend() {
        return byPostRecommend;
    }

    public void setByPostRecommend(Boolean byPostRecommend) {
        this.byPostRecommend = byPostRecommend;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    /**
     * Returns the same list reference that setComments stored, with no copy made.
     */
    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public Integer getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(Integer commentsCount) {
        this.commentsCount = commentsCount;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getDeleteAt() {
        return deleteAt;
    }

    public void setDeleteAt(Date deleteAt) {
        this.deleteAt = deleteAt;
    }

    public Boolean getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(Boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDigested(Boolean digested) {
        this.digested = digested;
    }

    public Boolean getExpired() {
        return expired;
    }

    public void setExpired(Boolean expired) {
        this.expired = expired;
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

    public Integer getFollowState() {
        return followState;
    }

    public void setFollowState(Integer followState) {
        this.followState = followState;
    }

    public void setHls(Boolean hls) {
        this.hls = hls;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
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

    public List<User> getLikers() {
        return likers;
    }

    public void setLikers(List<User> likers) {
        this.likers = likers;
    }

    /**
     * Returns the LocationBean deserialized from the column, or null when the column is empty.
     */
    public LocationBean getLocation() {
        return location;
    }

    public void setLocation(LocationBean location) {
        this.location = location;
    }

    public void setLocation_route(Map location_route) {
        this.location_route = location_route;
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

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    public void setMobileAutoPlay(Boolean mobileAutoPlay) {
        this.mobileAutoPlay = mobileAutoPlay;
    }

    public String getMp4Etag() {
        return mp4Etag;
    }

    public void setMp4Etag(String mp4Etag) {
        this.mp4Etag = mp4Etag;
    }

    public void setMp4FileId(String mp4FileId) {
        this.mp4FileId = mp4FileId;
    }

    public void setMp4Height(Integer mp4Height) {
        this.mp4Height = mp4Height;
    }

    public String getMp4Path() {
        return mp4Path;
    }

    public void setMp4Path(String mp4Path) {
        this.mp4Path = mp4Path;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public void setMp4Url(String mp4Url) {
        this.mp4Url = mp4Url;
    }

    public void setMp4Width(Integer mp4Width) {
        this.mp4Width = mp4Width;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPlayCount() {
        return playCount;
    }

    public void setPlayCount(Integer playCount) {
        this.playCount = playCount;
    }

    public void setPlay_check(Boolean play_check) {
        this.play_check = play_check;
    }

    public Boolean getPublished() {
        return published;
    }

    public void setPublished(Boolean published) {
        this.published = published;
    }

    public Date getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(Date publishedAt) {
        this.publishedAt = publishedAt;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public void setRecommendation(String recommendation) {
        this.recommendation = recommendation;
    }

    public Integer getReferenceCount() {
        return referenceCount;
    }

    public void setReferenceCount(Integer referenceCount) {
        this.referenceCount = referenceCount;
    }

    public Integer getRenderer() {
        return renderer;
    }

    public void setRenderer(Integer renderer) {
        this.renderer = renderer;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    /**
     * Only this getter replaces null. A work whose share_count is NULL, or whose count was never
     * set, reports 0, so callers may add to it directly, while the field itself stays null until
     * setShareCount runs.
     */
    public Integer getShareCount() {
        return shareCount == null ? 0 : shareCount;
    }

    /**
     * Storing null here still makes getShareCount report 0.
     */
    public void setShareCount(Integer shareCount) {
        this.shareCount = shareCount;
    }

    public Boolean getShared() {
        return shared;
    }

    public void setShared(Boolean shared) {
        this.shared = shared;
    }

    public Date getSharedAt() {
        return sharedAt;
    }

    public void setSharedAt(Date sharedAt) {
        this.sharedAt = sharedAt;
    }

    public String getPayType() {
        return payType;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getSlideCode() {
        return slideCode;
    }

    public void setSlideCode(String slideCode) {
        this.slideCode = slideCode;
    }

    public Integer getSlideType() {
        return slideType;
    }

    public void setSlideType(Integer slideType) {
        this.slideType = slideType;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserIconUrl() {
        return userIconUrl;
    }

    public void setUserIconUrl(String userIconUrl) {
        this.userIconUrl = userIconUrl;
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

    public void setUserRoute(String userRoute) {
        this.userRoute = userRoute;
    }

    public Integer getUserVip() {
        return userVip;
    }

    public void setUserVip(Integer userVip) {
        this.userVip = userVip;
    }

    public Map getVideo_route() {
        return video_route;
    }

    public void setVideo_route(Map video_route) {
        this.video_route = video_route;
    }

    public void setVotesCount(Integer votesCount) {
        this.votesCount = votesCount;
    }

    public void setWifiAutoPlay(Boolean wifiAutoPlay) {
        this.wifiAutoPlay = wifiAutoPlay;
    }

    public void setWhoId(Integer whoId) {
        this.whoId = whoId;
    }

    /** The project (shared creation) this work belongs to ("project_info"). */
    private transient cn.galvivo.modules.topic.bean.ProjectInfoBean projectInfo;

    public void setProjectInfo(cn.galvivo.modules.topic.bean.ProjectInfoBean projectInfo) {
        this.projectInfo = projectInfo;
    }

    /**
     * Integer, so a work without size data returns null. For example, mp4Width 1080 and mp4Height
     * 1920 give a ratio of 0.5625 only after both values are checked for null.
     */
    public Integer getMp4Width() {
        return mp4Width;
    }

    public Integer getMp4Height() {
        return mp4Height;
    }

    /** The topic the maker's publish screen chose for this work (not a column). */
    private transient cn.galvivo.modules.topic.bean.TopicBaseBean topicBaseBean;

    public cn.galvivo.modules.topic.bean.TopicBaseBean getTopicBaseBean() {
        return topicBaseBean;
    }

    public void setTopicBaseBean(cn.galvivo.modules.topic.bean.TopicBaseBean topicBaseBean) {
        this.topicBaseBean = topicBaseBean;
    }
}
