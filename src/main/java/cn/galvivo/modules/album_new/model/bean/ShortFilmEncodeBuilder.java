/*
 * Holds the settings for encoding a short film as private fields that are set through chained
 * setters and read back through getters. Each setter stores its argument unchanged and returns the
 * same builder, so a caller can configure it in one expression and then pass it on for the getters
 * to be read. The constructor sets a default only for topic_id and homework_id. Every other field
 * keeps Java's default until it is set.
 */
package cn.galvivo.modules.album_new.model.bean;

public class ShortFilmEncodeBuilder {
    private String author_id;
    private String classify_name;
    private String copy_video_id;
    private String demo_id;
    private String feed_demo_id;
    private String place;
    private String template_id;
    private String template_name;
    private String theme_demo_id;
    private String theme_name;
    private String project_id;
    /**
     * Starts at -1 from the constructor rather than Java's default 0, so a caller that never calls
     * setTopic_id reads -1 from getTopic_id.
     */
    private int topic_id;
    /**
     * Also starts at -1 from the constructor, the same way as topic_id.
     */
    private int homework_id;
    /**
     * Gets no constructor default, so it reads 0 until setTemplate_vip is called. The SplitBody
     * builders in this package start the same field at -1, so code that checks for -1 behaves
     * differently here.
     */
    private int template_vip;
    /**
     * is_fhd and is_hd are stored independently and both start false. Nothing in this class stops
     * both from being true at once.
     */
    private boolean is_fhd;
    private boolean is_hd;
    /**
     * Reads 0 until setPrivacyType is called. Any int is accepted without a range check.
     */
    private int privacyType;

    /**
     * Only the two int ids get explicit defaults here. The String fields stay null, so getters
     * such as getAuthor_id return null until their setter runs.
     */
    public ShortFilmEncodeBuilder() {
        topic_id = -1;
        homework_id = -1;
    }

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

    public boolean isIs_fhd() {
        return is_fhd;
    }

    public boolean isIs_hd() {
        return is_hd;
    }

    /**
     * Like every setter here, this one does no validation and stores null as given, then returns
     * this for chaining.
     */
    public ShortFilmEncodeBuilder setAuthor_id(String author_id) {
        this.author_id = author_id;
        return this;
    }

    public ShortFilmEncodeBuilder setClassify_name(String classify_name) {
        this.classify_name = classify_name;
        return this;
    }

    public ShortFilmEncodeBuilder setCopy_video_id(String copy_video_id) {
        this.copy_video_id = copy_video_id;
        return this;
    }

    public ShortFilmEncodeBuilder setDemo_id(String demo_id) {
        this.demo_id = demo_id;
        return this;
    }

    public ShortFilmEncodeBuilder setFeed_demo_id(String feed_demo_id) {
        this.feed_demo_id = feed_demo_id;
        return this;
    }

    public ShortFilmEncodeBuilder setHomework_id(int homework_id) {
        this.homework_id = homework_id;
        return this;
    }

    public ShortFilmEncodeBuilder setIs_fhd(boolean is_fhd) {
        this.is_fhd = is_fhd;
        return this;
    }

    public ShortFilmEncodeBuilder setIs_hd(boolean is_hd) {
        this.is_hd = is_hd;
        return this;
    }

    public ShortFilmEncodeBuilder setPlace(String place) {
        this.place = place;
        return this;
    }

    public ShortFilmEncodeBuilder setPrivacyType(int privacyType) {
        this.privacyType = privacyType;
        return this;
    }

    public ShortFilmEncodeBuilder setProject_id(String project_id) {
        this.project_id = project_id;
        return this;
    }

    public ShortFilmEncodeBuilder setTemplate_id(String template_id) {
        this.template_id = template_id;
        return this;
    }

    public ShortFilmEncodeBuilder setTemplate_name(String template_name) {
        this.template_name = template_name;
        return this;
    }

    public ShortFilmEncodeBuilder setTemplate_vip(int template_vip) {
        this.template_vip = template_vip;
        return this;
    }

    public ShortFilmEncodeBuilder setTheme_demo_id(String theme_demo_id) {
        this.theme_demo_id = theme_demo_id;
        return this;
    }

    public ShortFilmEncodeBuilder setTheme_name(String theme_name) {
        this.theme_name = theme_name;
        return this;
    }

    public ShortFilmEncodeBuilder setTopic_id(int topic_id) {
        this.topic_id = topic_id;
        return this;
    }
}
