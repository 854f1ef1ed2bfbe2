/*
 * Holds the parameters for sharing a split-body video. It extends the common template and theme
 * fields with a storage string, a temp_id and a Video object. Chained setters store each value and
 * return the builder, and getters read the values back. topic_id and template_vip start at -1 from
 * the constructor, and the String and Video references start null.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.ormlite.model.Video;

public class SplitBodyShareBuilder {
    private String author_id;
    private String classify_name;
    private String copy_video_id;
    private String demo_id;
    private String feed_demo_id;
    private String place;
    /**
     * storage and temp_id are plain Strings with no format check. Both are null until their
     * setters run.
     */
    private String storage;
    private String temp_id;
    private String template_id;
    private String template_name;
    private String theme_demo_id;
    private String theme_name;
    /**
     * Starts at -1 from the constructor, so an unset topic reads -1 rather than 0.
     */
    private int topic_id;
    /**
     * Also starts at -1, matching the other SplitBody builders but not ShortFilmEncodeBuilder,
     * where it starts at 0.
     */
    private int template_vip;
    /**
     * Holds the Video reference itself, so changes made to that object elsewhere are visible
     * through getVideo.
     */
    private Video video;

    /**
     * Only the two ints are given defaults. The reference fields, video included, stay null until
     * set.
     */
    public SplitBodyShareBuilder() {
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

    public String getStorage() {
        return storage;
    }

    public String getTemp_id() {
        return temp_id;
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

    public Video getVideo() {
        return video;
    }

    /**
     * Like every setter in this class, it stores the value unchecked and returns this for
     * chaining.
     */
    public SplitBodyShareBuilder setAuthor_id(String author_id) {
        this.author_id = author_id;
        return this;
    }

    public SplitBodyShareBuilder setClassify_name(String classify_name) {
        this.classify_name = classify_name;
        return this;
    }

    public SplitBodyShareBuilder setCopy_video_id(String copy_video_id) {
        this.copy_video_id = copy_video_id;
        return this;
    }

    public SplitBodyShareBuilder setDemo_id(String demo_id) {
        this.demo_id = demo_id;
        return this;
    }

    public SplitBodyShareBuilder setFeed_demo_id(String feed_demo_id) {
        this.feed_demo_id = feed_demo_id;
        return this;
    }

    public SplitBodyShareBuilder setPlace(String place) {
        this.place = place;
        return this;
    }

    public SplitBodyShareBuilder setStorage(String storage) {
        this.storage = storage;
        return this;
    }

    public SplitBodyShareBuilder setTemp_id(String temp_id) {
        this.temp_id = temp_id;
        return this;
    }

    public SplitBodyShareBuilder setTemplate_id(String template_id) {
        this.template_id = template_id;
        return this;
    }

    public SplitBodyShareBuilder setTemplate_name(String template_name) {
        this.template_name = template_name;
        return this;
    }

    public SplitBodyShareBuilder setTemplate_vip(int template_vip) {
        this.template_vip = template_vip;
        return this;
    }

    public SplitBodyShareBuilder setTheme_demo_id(String theme_demo_id) {
        this.theme_demo_id = theme_demo_id;
        return this;
    }

    public SplitBodyShareBuilder setTheme_name(String theme_name) {
        this.theme_name = theme_name;
        return this;
    }

    public SplitBodyShareBuilder setTopic_id(int topic_id) {
        this.topic_id = topic_id;
        return this;
    }

    public SplitBodyShareBuilder setVideo(Video video) {
        this.video = video;
        return this;
    }
}
