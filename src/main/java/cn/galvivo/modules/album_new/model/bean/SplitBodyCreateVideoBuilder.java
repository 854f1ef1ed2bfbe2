/*
 * Collects the parameters for creating a split-body video through chained setters that store each
 * argument and return the same builder, with matching getters to read them back. The String ids
 * and names default to null. topic_id and template_vip both start at -1 from the constructor, so
 * an unset int can be told apart from a deliberate 0.
 */
package cn.galvivo.modules.album_new.model.bean;

public class SplitBodyCreateVideoBuilder {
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
    /**
     * -1 until setTopic_id is called. Any int, including negatives, is accepted afterwards.
     */
    private int topic_id;
    /**
     * Starts at -1 rather than 0. ShortFilmEncodeBuilder leaves the same field at 0, so a check
     * for -1 only works on builders like this one.
     */
    private int template_vip;

    /**
     * Sets only the two int defaults. Every String field is still null after construction.
     */
    public SplitBodyCreateVideoBuilder() {
        topic_id = -1;
        template_vip = -1;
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

    public String getPlace() {
        return place;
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
     * Like every setter in this class, it stores the value without validation, null included, and
     * returns this, so calls such as setAuthor_id(a).setTopic_id(3) chain.
     */
    public SplitBodyCreateVideoBuilder setAuthor_id(String author_id) {
        this.author_id = author_id;
        return this;
    }

    public SplitBodyCreateVideoBuilder setClassify_name(String classify_name) {
        this.classify_name = classify_name;
        return this;
    }

    public SplitBodyCreateVideoBuilder setCopy_video_id(String copy_video_id) {
        this.copy_video_id = copy_video_id;
        return this;
    }

    public SplitBodyCreateVideoBuilder setDemo_id(String demo_id) {
        this.demo_id = demo_id;
        return this;
    }

    public SplitBodyCreateVideoBuilder setFeed_demo_id(String feed_demo_id) {
        this.feed_demo_id = feed_demo_id;
        return this;
    }

    public SplitBodyCreateVideoBuilder setPlace(String place) {
        this.place = place;
        return this;
    }

    public SplitBodyCreateVideoBuilder setTemplate_id(String template_id) {
        this.template_id = template_id;
        return this;
    }

    public SplitBodyCreateVideoBuilder setTemplate_name(String template_name) {
        this.template_name = template_name;
        return this;
    }

    public SplitBodyCreateVideoBuilder setTemplate_vip(int template_vip) {
        this.template_vip = template_vip;
        return this;
    }

    public SplitBodyCreateVideoBuilder setTheme_demo_id(String theme_demo_id) {
        this.theme_demo_id = theme_demo_id;
        return this;
    }

    public SplitBodyCreateVideoBuilder setTheme_name(String theme_name) {
        this.theme_name = theme_name;
        return this;
    }

    public SplitBodyCreateVideoBuilder setTopic_id(int topic_id) {
        this.topic_id = topic_id;
        return this;
    }
}
