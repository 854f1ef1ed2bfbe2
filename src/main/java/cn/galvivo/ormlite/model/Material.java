/*
 * Maps a material, such as a piece the user cut or one taken from the server's library, to the
 * material table through ORMLite, and also offers it as an item of the resource list adapter. Each
 * row mixes local state with server data. The local side covers the paths and etags of the config,
 * the logo and two mp4 renditions, plus the downloaded and uploaded flags. The server side covers
 * id_in_server, the various counts, the publish dates and the audit state. getUploaded is the only
 * accessor that derives its value; every other one returns or stores its field unchanged, and
 * selected lives only in memory.
 */
package cn.galvivo.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Date;

/**
 * Material row (table "material").
 */
@DatabaseTable(tableName = "material")
public class Material implements java.io.Serializable, cn.galvivo.ui.view.v4.ResourceListAdapter.ResourceItem {

    private static final long serialVersionUID = 1L;

    /**
     * The local primary key, assigned by the database on insert. It is separate from idInServer,
     * so a row can have an id while idInServer is still null.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;
    /**
     * Indexed so that a row can be found by the server's id. A non-null value here also makes
     * getUploaded report true.
     */
    @DatabaseField(columnName = "id_in_server", index = true)
    private Integer idInServer;
    @DatabaseField(columnName = "audit_state")
    private Integer auditState;
    @DatabaseField(columnName = "comment_count")
    private Integer commentCount;
    @DatabaseField(columnName = "config_etag")
    private String configEtag;
    @DatabaseField(columnName = "config_path")
    private String configPath;
    /**
     * created_at, published_at, released_at and shared_at are four separate Date columns, and a
     * null Date is stored as null.
     */
    @DatabaseField(columnName = "created_at")
    private Date createdAt;
    @DatabaseField(columnName = "cut_by_myself")
    /** False unless the user cut it (MaterialDao.getMaterialLib reads it for each library material). */
    private Boolean cutByMyself = false;
    /**
     * Like the other Boolean columns here, downloaded can be null in a row, and unboxing it
     * straight into a boolean would throw NullPointerException.
     */
    @DatabaseField(columnName = "downloaded")
    private Boolean downloaded;
    /**
     * Stored as a Float, unlike the Integer duration in Draft, so fractional values survive a save
     * and reload.
     */
    @DatabaseField(columnName = "duration")
    private Float duration;
    @DatabaseField(columnName = "fav_count")
    private Integer favCount;
    /**
     * Public and also reachable through getFaved and setFaved, so it can be changed without going
     * through the accessors. ORMLite maps the field either way.
     */
    @DatabaseField(columnName = "faved")
    public Boolean faved;
    @DatabaseField(columnName = "like_count")
    private Integer likeCount;
    @DatabaseField(columnName = "logo_etag")
    private String logoEtag;
    @DatabaseField(columnName = "logo_path")
    private String logoPath;
    /**
     * Among the snake_case public fields from here down to tag_url, only logo_url has accessors.
     * The others are read and written by direct field access, and ORMLite persists them all the
     * same.
     */
    @DatabaseField(columnName = "logo_url")
    public String logo_url;
    @DatabaseField(columnName = "material_code")
    private String materialCode;
    @DatabaseField(columnName = "material_type")
    private Integer materialType;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "play_count")
    private Integer playCount;
    @DatabaseField(columnName = "published_at")
    private Date publishedAt;
    @DatabaseField(columnName = "reference_count")
    private Integer referenceCount;
    @DatabaseField(columnName = "renderer")
    private Integer renderer;
    /**
     * Not a column, so the selection is lost whenever the row is reloaded. setSelected is its only
     * accessor in this class.
     */
    private Boolean selected;
    /**
     * Stored as text in the seq column, while seq in Comment is a Long, so moving a value between
     * the two needs a conversion.
     */
    @DatabaseField(columnName = "seq")
    private String seq;
    /**
     * A single text column; any list it holds is encoded by whoever writes it.
     */
    @DatabaseField(columnName = "tags")
    private String tags;
    @DatabaseField(columnName = "uploaded")
    private Boolean uploaded;
    @DatabaseField(columnName = "user_icon")
    private String userIcon;
    /**
     * download_count, event_id, frame_type, single_length, total_length and statuse_id are integer
     * columns with setters only. ORMLite fills fields directly when it reads a row, so loading
     * works without getters.
     */
    @DatabaseField(columnName = "download_count")
    private Integer downloadCount;
    @DatabaseField(columnName = "event_id")
    private Integer eventId;
    @DatabaseField(columnName = "frame_type")
    private Integer frameType;
    @DatabaseField(columnName = "info")
    private String info;
    /**
     * photoMax and photoMin are stored as given, and nothing here checks that the minimum does not
     * exceed the maximum.
     */
    @DatabaseField(columnName = "photo_max")
    private Integer photoMax;
    @DatabaseField(columnName = "photo_min")
    private Integer photoMin;
    @DatabaseField(columnName = "published")
    private Boolean published;
    @DatabaseField(columnName = "released_at")
    private Date releasedAt;
    @DatabaseField(columnName = "shared_at")
    private Date sharedAt;
    @DatabaseField(columnName = "single_length")
    private Integer singleLength;
    /**
     * Stored as text rather than a number, so it keeps whatever form the writer supplies.
     */
    @DatabaseField(columnName = "speed")
    private String speed;
    @DatabaseField(columnName = "statuse_id")
    private Integer statuseId;
    @DatabaseField(columnName = "total_length")
    private Integer totalLength;
    @DatabaseField(columnName = "udid")
    private String udid;
    @DatabaseField(columnName = "user_id")
    private Integer userId;
    @DatabaseField(columnName = "user_name")
    private String userName;
    @DatabaseField(columnName = "vip_template")
    private Boolean vipTemplate;
    @DatabaseField(columnName = "who_id", index = true)
    private Integer whoId;
    /**
     * A plain integer column, not an ORMLite foreign object, so loading a material never loads the
     * related video.
     */
    @DatabaseField(columnName = "fk_video_id_in_server")
    private Integer fkVideoIdInServer;
    /**
     * The hd and standard mp4 renditions each keep an etag, a local path and a url in separate
     * columns, so one rendition can be present without the other.
     */
    @DatabaseField(columnName = "hd_mp4_etag")
    public String hd_mp4_etag;
    @DatabaseField(columnName = "hd_mp4_path")
    public String hd_mp4_path;
    @DatabaseField(columnName = "hd_mp4_url")
    public String hd_mp4_url;
    @DatabaseField(columnName = "mp4_etag")
    public String mp4_etag;
    @DatabaseField(columnName = "mp4_path")
    public String mp4_path;
    @DatabaseField(columnName = "mp4_url")
    public String mp4_url;
    @DatabaseField(columnName = "tag_url")
    public String tag_url;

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

    public void setAuditState(Integer auditState) {
        this.auditState = auditState;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public String getConfigEtag() {
        return configEtag;
    }

    public void setConfigEtag(String configEtag) {
        this.configEtag = configEtag;
    }

    public String getConfigPath() {
        return configPath;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Returns the stored value. It starts false on a newly built object but can be null when a
     * loaded row's column was null.
     */
    public Boolean getCutByMyself() {
        return cutByMyself;
    }

    /**
     * Whether the material is on the server (MaterialMessageSelectActivity). One the server gave
     * (it has the server's id, e.g. added from the material library) is, whatever the stored flag
     * says.
     */
    public Boolean getUploaded() {
        // Examples: uploaded null with idInServer 42 gives true; uploaded FALSE with idInServer
        // null gives false; uploaded TRUE gives true whatever idInServer is. Unlike the stored
        // field, the result is never null.
        return Boolean.TRUE.equals(uploaded) || idInServer != null;
    }

    public Float getDuration() {
        return duration;
    }

    public void setDuration(Float duration) {
        this.duration = duration;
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

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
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

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getMaterialCode() {
        return materialCode;
    }

    public void setMaterialCode(String materialCode) {
        this.materialCode = materialCode;
    }

    public Integer getMaterialType() {
        return materialType;
    }

    public void setMaterialType(Integer materialType) {
        this.materialType = materialType;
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

    public Date getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(Date publishedAt) {
        this.publishedAt = publishedAt;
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

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public void setDownloadCount(Integer downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    public void setFrameType(Integer frameType) {
        this.frameType = frameType;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setPhotoMax(Integer photoMax) {
        this.photoMax = photoMax;
    }

    public void setPhotoMin(Integer photoMin) {
        this.photoMin = photoMin;
    }

    public Boolean getPublished() {
        return published;
    }

    public void setPublished(Boolean published) {
        this.published = published;
    }

    public void setReleasedAt(Date releasedAt) {
        this.releasedAt = releasedAt;
    }

    public Date getSharedAt() {
        return sharedAt;
    }

    public void setSharedAt(Date sharedAt) {
        this.sharedAt = sharedAt;
    }

    public void setSingleLength(Integer singleLength) {
        this.singleLength = singleLength;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setStatuseId(Integer statuseId) {
        this.statuseId = statuseId;
    }

    public void setTotalLength(Integer totalLength) {
        this.totalLength = totalLength;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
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

    public void setVipTemplate(Boolean vipTemplate) {
        this.vipTemplate = vipTemplate;
    }

    public void setWhoId(Integer whoId) {
        this.whoId = whoId;
    }
}
