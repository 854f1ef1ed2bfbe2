/*
 * Holds the parameters for the split-body main edit step. It uses the same chained-setter pattern
 * and the same field set as SplitBodyCreateVideoBuilder: each setter stores its argument and
 * returns the builder, and the getters return the stored values. topic_id and template_vip start
 * at -1 from the constructor, while all String fields start null.
 */
package cn.galvivo.modules.album_new.model.bean;

public class SplitBodyMainEditBuilder {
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
     * -1 until set, so a reader can tell an unset topic from 0.
     */
    private int topic_id;
    /**
     * Also -1 until set. No range check is applied when it is changed.
     */
    private int template_vip;

    /**
     * Only the int fields get defaults. Nothing checks that any String field is set before the
     * getters are read.
     */
    public SplitBodyMainEditBuilder() {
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
     * Every setter here stores its argument as given, null included, and returns this so several
     * settings can be made in one expression.
     */
    public SplitBodyMainEditBuilder setAuthor_id(String author_id) {
        this.author_id = author_id;
        return this;
    }

    public SplitBodyMainEditBuilder setClassify_name(String classify_name) {
        this.classify_name = classify_name;
        return this;
    }

    public SplitBodyMainEditBuilder setCopy_video_id(String copy_video_id) {
        this.copy_video_id = copy_video_id;
        return this;
    }

    public SplitBodyMainEditBuilder setDemo_id(String demo_id) {
        this.demo_id = demo_id;
        return this;
    }

    public SplitBodyMainEditBuilder setFeed_demo_id(String feed_demo_id) {
        this.feed_demo_id = feed_demo_id;
        return this;
    }

    public SplitBodyMainEditBuilder setPlace(String place) {
        this.place = place;
        return this;
    }

    public SplitBodyMainEditBuilder setTemplate_id(String template_id) {
        this.template_id = template_id;
        return this;
    }

    public SplitBodyMainEditBuilder setTemplate_name(String template_name) {
        this.template_name = template_name;
        return this;
    }

    public SplitBodyMainEditBuilder setTemplate_vip(int template_vip) {
        this.template_vip = template_vip;
        return this;
    }

    public SplitBodyMainEditBuilder setTheme_demo_id(String theme_demo_id) {
        this.theme_demo_id = theme_demo_id;
        return this;
    }

    public SplitBodyMainEditBuilder setTheme_name(String theme_name) {
        this.theme_name = theme_name;
        return this;
    }

    public SplitBodyMainEditBuilder setTopic_id(int topic_id) {
        this.topic_id = topic_id;
        return this;
    }
}
