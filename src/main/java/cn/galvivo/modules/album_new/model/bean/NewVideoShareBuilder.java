/*
 * Mutable holder for a new video's share metadata: copy source, author, template and its VIP
 * value, topic, theme and classify names, demo ids, place, privacy type, project and homework.
 * Every setter returns this so calls can be chained, and the getters read back what was set. There
 * is no build method, so the filled object itself is the result. Fields never set keep their
 * defaults: null for strings, 0 for privacyType and template_vip, and -1 for topic_id and
 * homework_id.
 */
package cn.galvivo.modules.album_new.model.bean;

public class NewVideoShareBuilder {
    private String copy_video_id;// 是否转制
    private String author_id;
    private String template_id;
    private String template_name;
    /**
     * A caller can set 0, so the -1 default is what getTopic_id returns when setTopic_id was never
     * called.
     */
    private int topic_id = -1;
    private String theme_name;
    private String classify_name;
    private String demo_id;
    private String place;
    private String theme_demo_id;
    private int privacyType = 0;
    private String project_id;
    private String project_name;
    private int template_vip;
    private String quick_temp_id;
    private String feed_demo_id;
    private int homework_id = -1;

    /**
     * Getters have no side effects and return the raw field, so a null string means the setter was
     * never called or was given null.
     */
    public String getAuthor_id() {
        return author_id;
    }

    public String getClassify_name() {
        return classify_name;
    }

    public String getCopy_video_id() {
        return copy_video_id;
    }

    public String getDemo_id() {
        return demo_id;
    }

    public String getFeed_demo_id() {
        return feed_demo_id;
    }

    public int getHomework_id() {
        return homework_id;
    }

    public String getPlace() {
        return place;
    }

    public int getPrivacyType() {
        return privacyType;
    }

    public String getProject_id() {
        return project_id;
    }

    public String getProject_name() {
        return project_name;
    }

    public String getQuick_temp_id() {
        return quick_temp_id;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public String getTemplate_name() {
        return template_name;
    }

    public int getTemplate_vip() {
        return template_vip;
    }

    public String getTheme_demo_id() {
        return theme_demo_id;
    }

    public String getTheme_name() {
        return theme_name;
    }

    public int getTopic_id() {
        return topic_id;
    }

    /**
     * Setters assign and return this with no checks, so null, empty or negative values are stored
     * as given. Example: new NewVideoShareBuilder().setTopic_id(5).getTopic_id() yields 5.
     */
    public NewVideoShareBuilder setAuthor_id(String author_id) {
        this.author_id = author_id;
        return this;
    }

    public NewVideoShareBuilder setClassify_name(String classify_name) {
        this.classify_name = classify_name;
        return this;
    }

    public NewVideoShareBuilder setCopy_video_id(String copy_video_id) {
        this.copy_video_id = copy_video_id;
        return this;
    }

    public NewVideoShareBuilder setDemo_id(String demo_id) {
        this.demo_id = demo_id;
        return this;
    }

    public NewVideoShareBuilder setFeed_demo_id(String feed_demo_id) {
        this.feed_demo_id = feed_demo_id;
        return this;
    }

    public NewVideoShareBuilder setHomework_id(int homework_id) {
        this.homework_id = homework_id;
        return this;
    }

    public NewVideoShareBuilder setPlace(String place) {
        this.place = place;
        return this;
    }

    public NewVideoShareBuilder setPrivacyType(int privacyType) {
        this.privacyType = privacyType;
        return this;
    }

    public NewVideoShareBuilder setProject_id(String project_id) {
        this.project_id = project_id;
        return this;
    }

    /**
     * The parameter is named projectName but is stored in project_name, which getProject_name
     * reads back.
     */
    public NewVideoShareBuilder setProject_name(String projectName) {
        this.project_name = projectName;
        return this;
    }

    public NewVideoShareBuilder setQuick_temp_id(String quick_temp_id) {
        this.quick_temp_id = quick_temp_id;
        return this;
    }

    public NewVideoShareBuilder setTemplate_id(String template_id) {
        this.template_id = template_id;
        return this;
    }

    public NewVideoShareBuilder setTemplate_name(String template_name) {
        this.template_name = template_name;
        return this;
    }

    public NewVideoShareBuilder setTemplate_vip(int template_vip) {
        this.template_vip = template_vip;
        return this;
    }

    public NewVideoShareBuilder setTheme_demo_id(String theme_demo_id) {
        this.theme_demo_id = theme_demo_id;
        return this;
    }

    public NewVideoShareBuilder setTheme_name(String theme_name) {
        this.theme_name = theme_name;
        return this;
    }

    public NewVideoShareBuilder setTopic_id(int topic_id) {
        this.topic_id = topic_id;
        return this;
    }
}
