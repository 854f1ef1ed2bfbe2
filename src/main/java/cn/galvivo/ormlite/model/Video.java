/*
 * Extends Slide with the columns a video work adds: config and cloud-config paths and etags,
 * duration, place, tags, privacy_type, digest_state, reco_state and the restriction flags, the
 * project, work, homework and studio ids, and whether the work was uploaded to cloud storage.
 * ORMLite stores the annotated fields alongside whatever Slide maps. The getters and setters move
 * values in and out with no checks or conversion. The public fields without @DatabaseField
 * (routes, template and tag data, aiTips, templateItem, cdn, time) live only in memory, and
 * honor_list and topicBaseBean are also transient.
 */
package cn.galvivo.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import java.util.List;
import java.util.Map;

/**
 * A video work (table "video"); rows are told apart by slide type and slide code.
 */
public class Video extends Slide {
    /** The seconds the album recommendation popup waits before it may be skipped (AlbumRecommendActivity). */
    public int time;

    private static final long serialVersionUID = 1L;

    /**
     * Paired with cloudConfigPath, while configPath and configEtag form the other pair. All four
     * are separate columns set one at a time, so updating a path never touches its etag.
     */
    @DatabaseField(columnName = "cloud_config_etag")
    private String cloudConfigEtag;
    @DatabaseField(columnName = "cloud_config_path")
    private String cloudConfigPath;
    @DatabaseField(columnName = "config_path")
    private String configPath;
    /**
     * Boolean columns such as deny_reference, uploaded_cloud_storage and following read back null
     * when never written. getDenyReference and getUploadedCloudStorage return that null as it is.
     */
    @DatabaseField(columnName = "deny_reference")
    private Boolean denyReference;
    /**
     * An Integer with no unit fixed here. It is null until set, unlike the primitive time field
     * above, which reads 0.
     */
    @DatabaseField(columnName = "duration")
    private Integer duration;
    @DatabaseField(columnName = "local_photos")
    private String localPhotos;
    @DatabaseField(columnName = "old_slide_code")
    private String oldSlideCode;
    @DatabaseField(columnName = "place")
    private String place;
    /**
     * privacy_type and the other snake_case columns (digest_state, reco_state, reject_count,
     * restrict_gift, restrict_share, honor_header, honor_tail, oss_video) are Integer, so each can
     * be null. Only privacy_type has a getter.
     */
    @DatabaseField(columnName = "privacy_type")
    private Integer privacy_type;
    @DatabaseField(columnName = "status_user_id")
    private Integer statusUserId;
    @DatabaseField(columnName = "tags")
    private String tags;
    @DatabaseField(columnName = "uploaded_cloud_storage")
    private Boolean uploadedCloudStorage;
    @DatabaseField(columnName = "work_id")
    private String workId;
    @DatabaseField(columnName = "cats")
    private String cats;
    /**
     * Public and also stored as the column cloud_version. setCloudVersion and direct writes reach
     * the same field, and since there is no getter, readers use the field itself.
     */
    @DatabaseField(columnName = "cloud_version")
    public String cloudVersion;
    @DatabaseField(columnName = "config_etag")
    private String configEtag;
    @DatabaseField(columnName = "digest_state")
    private Integer digest_state;
    @DatabaseField(columnName = "following")
    private Boolean following;
    @DatabaseField(columnName = "hd")
    private Integer hd;
    /**
     * homeworkId and studioId are Integer ids, while workId and projectId are Strings. Each has
     * its own column, and nothing here checks one against another.
     */
    @DatabaseField(columnName = "homework_id")
    private Integer homeworkId;
    @DatabaseField(columnName = "honor_header")
    private Integer honor_header;
    @DatabaseField(columnName = "honor_tail")
    private Integer honor_tail;
    @DatabaseField(columnName = "oss_video")
    private Integer oss_video;
    @DatabaseField(columnName = "project_id")
    private String projectId;
    @DatabaseField(columnName = "reco_state")
    private Integer reco_state;
    @DatabaseField(columnName = "reject_count")
    private Integer reject_count;
    @DatabaseField(columnName = "restrict_gift")
    private Integer restrict_gift;
    @DatabaseField(columnName = "restrict_share")
    private Integer restrict_share;
    @DatabaseField(columnName = "storage")
    private String storage;
    @DatabaseField(columnName = "user_text")
    private String userText;
    @DatabaseField(columnName = "studio_id")
    private Integer studioId;
    /**
     * From here the public fields have no column, so they are null on a Video loaded from the
     * database. topic_route and participant_route also have setters, which keep the given map by
     * reference.
     */
    public Map participant_route;
    public String tempId;
    public Integer template_id;
    public Map topic_route;
    public Integer videoTagId;
    public String videoTagText;

    public String getConfigPath() {
        return configPath;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public Boolean getDenyReference() {
        return denyReference;
    }

    public void setDenyReference(Boolean denyReference) {
        this.denyReference = denyReference;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setOldSlideCode(String oldSlideCode) {
        this.oldSlideCode = oldSlideCode;
    }

    public String getPlace() {
        return place;
    }

    public String getLocalPhotos() {
        return localPhotos;
    }

    public void setLocalPhotos(String localPhotos) {
        this.localPhotos = localPhotos;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setCats(String cats) {
        this.cats = cats;
    }

    public void setConfigEtag(String configEtag) {
        this.configEtag = configEtag;
    }

    public String getUserText() {
        return userText;
    }

    public void setUserText(String userText) {
        this.userText = userText;
    }

    public void setDigest_state(Integer digest_state) {
        this.digest_state = digest_state;
    }

    public void setFollowing(Boolean following) {
        this.following = following;
    }

    public void setHonor_header(Integer honor_header) {
        this.honor_header = honor_header;
    }

    public void setHonor_tail(Integer honor_tail) {
        this.honor_tail = honor_tail;
    }

    public void setReco_state(Integer reco_state) {
        this.reco_state = reco_state;
    }

    public void setReject_count(Integer reject_count) {
        this.reject_count = reject_count;
    }

    public void setRestrict_gift(Integer restrict_gift) {
        this.restrict_gift = restrict_gift;
    }

    public void setRestrict_share(Integer restrict_share) {
        this.restrict_share = restrict_share;
    }

    public String getStorage() {
        return storage;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public Integer getPrivacy_type() {
        return privacy_type;
    }

    public void setPrivacy_type(Integer privacy_type) {
        this.privacy_type = privacy_type;
    }

    /** The AI tips shown with this video ("ai_tips"). */
    public AITips aiTips;
    /** The template the video was made from ("template_info"). */
    public cn.galvivo.modules.album_new.model.bean.TemplateListBody.TemplateItem templateItem;
    /**
     * Transient and unannotated, so honor_list and topicBaseBean are dropped by Java serialization
     * as well as by the database. A Video passed through serialization comes back without them.
     */
    private transient List<HonorList> honor_list;
    private transient cn.galvivo.modules.topic.bean.TopicBaseBean topicBaseBean;

    public void setTopic_route(Map topic_route) {
        this.topic_route = topic_route;
    }

    public void setParticipant_route(Map participant_route) {
        this.participant_route = participant_route;
    }

    /**
     * Video declares no ktv_route, so this writes the field it inherits from Slide or an ancestor;
     * the map is kept by reference.
     */
    public void setKtv_route(Map ktv_route) {
        this.ktv_route = ktv_route;
    }

    public void setHonor_list(List<HonorList> honor_list) {
        this.honor_list = honor_list;
    }

    public cn.galvivo.modules.topic.bean.TopicBaseBean getTopicBaseBean() {
        return topicBaseBean;
    }

    public void setTopicBaseBean(cn.galvivo.modules.topic.bean.TopicBaseBean topicBaseBean) {
        this.topicBaseBean = topicBaseBean;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setOss_video(Integer oss_video) {
        this.oss_video = oss_video;
    }

    public void setHomeworkId(Integer homeworkId) {
        this.homeworkId = homeworkId;
    }

    public void setHd(Integer hd) {
        this.hd = hd;
    }

    public void setCloudVersion(String cloudVersion) {
        this.cloudVersion = cloudVersion;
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

    // The cdn a local film's resources come from (WorkMenuController hands it to the film editor)
    public String cdn;

    // Read by the cloud upload queue (LocalAndDraftUploadPresenter) and the draft list
    public String getWorkId() {
        return workId;
    }

    public String getOldSlideCode() {
        return oldSlideCode;
    }

    /**
     * Returns the stored Boolean unchanged, which is null for a row never marked. Then if
     * (video.getUploadedCloudStorage()) throws NullPointerException, while
     * Boolean.TRUE.equals(video.getUploadedCloudStorage()) reads it as false.
     */
    public Boolean getUploadedCloudStorage() {
        return uploadedCloudStorage;
    }

    public void setUploadedCloudStorage(Boolean uploadedCloudStorage) {
        this.uploadedCloudStorage = uploadedCloudStorage;
    }
}
