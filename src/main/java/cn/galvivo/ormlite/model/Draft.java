/*
 * Maps a saved draft of a work to the draft table through ORMLite, and the same object also serves
 * as a Works item. Each annotated field pairs with a column; slide_code and slide_type are indexed
 * for lookups, and the id is generated on insert. Paths and etags are kept side by side for the
 * config, the cloud copy of the config and the logo. The progress and uploadStatus fields carry no
 * annotation and exist only in memory.
 */
package cn.galvivo.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Date;

/**
 * Draft row (table "draft").
 */
@DatabaseTable(tableName = "draft")
public class Draft implements java.io.Serializable, cn.galvivo.bean.Works {

    private static final long serialVersionUID = 1L;

    /**
     * Null until the draft is first created, when ORMLite assigns it. An update therefore needs a
     * draft object that already carries this id.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;
    @DatabaseField(columnName = "cloud_config_etag")
    private String cloudConfigEtag;
    @DatabaseField(columnName = "cloud_config_path")
    private String cloudConfigPath;
    @DatabaseField(columnName = "config_path")
    private String configPath;
    @DatabaseField(columnName = "logo_etag")
    private String logoEtag;
    @DatabaseField(columnName = "logo_path")
    private String logoPath;
    @DatabaseField(columnName = "name")
    private String name;
    /**
     * Only slideCode is indexed, so a query on old_slide_code scans the whole table.
     */
    @DatabaseField(columnName = "old_slide_code")
    private String oldSlideCode;
    @DatabaseField(columnName = "renderer")
    private Integer renderer;
    @DatabaseField(columnName = "saved_at")
    private Date savedAt;
    @DatabaseField(columnName = "ser_path")
    private String serPath;
    @DatabaseField(columnName = "slide_code", index = true)
    private String slideCode;
    @DatabaseField(columnName = "slide_type", index = true)
    private Integer slideType;
    @DatabaseField(columnName = "storage")
    private String storage;
    /**
     * A Boolean rather than a boolean, so the row can hold null. Code that reads
     * getUploadedCloudStorage should allow for that, for example by testing with
     * Boolean.TRUE.equals.
     */
    @DatabaseField(columnName = "uploaded_cloud_storage")
    private Boolean uploadedCloudStorage;
    @DatabaseField(columnName = "work_id")
    private String workId;
    @DatabaseField(columnName = "config_etag")
    private String configEtag;
    @DatabaseField(columnName = "udid")
    private String udid;
    /**
     * This field is public, so callers can write it directly without a setter, and ORMLite still
     * reads and writes its column.
     */
    @DatabaseField(columnName = "duration")
    public Integer duration;
    public int progress;
    public int uploadStatus;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getConfigPath() {
        return configPath;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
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

    public void setOldSlideCode(String oldSlideCode) {
        this.oldSlideCode = oldSlideCode;
    }

    public void setRenderer(Integer renderer) {
        this.renderer = renderer;
    }

    public Date getSavedAt() {
        return savedAt;
    }

    public void setSavedAt(Date savedAt) {
        this.savedAt = savedAt;
    }

    public String getSerPath() {
        return serPath;
    }

    public void setSerPath(String serPath) {
        this.serPath = serPath;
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

    public String getStorage() {
        return storage;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public void setConfigEtag(String configEtag) {
        this.configEtag = configEtag;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getOldSlideCode() {
        return oldSlideCode;
    }

    public void setCloudConfigEtag(String cloudConfigEtag) {
        this.cloudConfigEtag = cloudConfigEtag;
    }

    public String getCloudConfigEtag() {
        return cloudConfigEtag;
    }

    public void setCloudConfigPath(String cloudConfigPath) {
        this.cloudConfigPath = cloudConfigPath;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public void setUploadedCloudStorage(Boolean uploadedCloudStorage) {
        this.uploadedCloudStorage = uploadedCloudStorage;
    }

    // Read by the cloud upload queue (LocalAndDraftUploadPresenter) and the draft list
    public String getWorkId() {
        return workId;
    }

    public Boolean getUploadedCloudStorage() {
        return uploadedCloudStorage;
    }

    // DraftRestoreTask copies it onto the restored draft
    public Integer getRenderer() {
        return renderer;
    }
}
