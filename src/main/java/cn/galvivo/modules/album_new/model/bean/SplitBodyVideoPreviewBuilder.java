/*
 * Holds the parameters for previewing a split-body video. It carries the shared template and theme
 * fields plus a temp_id, a VideoCheckResponse and a flag for whether the video was created
 * locally. Chained setters store each value and return the builder, and getters read them back.
 * The constructor sets topic_id and template_vip to -1 and the local flag to false.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.bean.VideoCheckResponse;

public class SplitBodyVideoPreviewBuilder {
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
     * -1 until setTopic_id is called, which separates an unset topic from 0.
     */
    private int topic_id;
    /**
     * -1 until set, the same default the other SplitBody builders use.
     */
    private int template_vip;
    private String temp_id;
    /**
     * Holds the VideoCheckResponse reference itself, so changes made to that object elsewhere are
     * visible through getVideo_check_response.
     */
    private VideoCheckResponse video_check_response;
    /**
     * Read through isCreateByLocal() and written through setCreateByLocal(). The setter name drops
     * the "is" prefix that the getter keeps.
     */
    private boolean isCreateByLocal;

    /**
     * Writing false to isCreateByLocal only restates the boolean default. The -1 values for the
     * two ints are the real defaults set here.
     */
    public SplitBodyVideoPreviewBuilder() {
        topic_id = -1;
        template_vip = -1;
        isCreateByLocal = false;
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

    public VideoCheckResponse getVideo_check_response() {
        return video_check_response;
    }

    /**
     * Returns false unless setCreateByLocal(true) has been called.
     */
    public boolean isCreateByLocal() {
        return isCreateByLocal;
    }

    /**
     * Each setter stores its argument without validation, null included, and returns this for
     * chaining.
     */
    public SplitBodyVideoPreviewBuilder setAuthor_id(String author_id) {
        this.author_id = author_id;
        return this;
    }

    public SplitBodyVideoPreviewBuilder setClassify_name(String classify_name) {
        this.classify_name = classify_name;
        return this;
    }

    public SplitBodyVideoPreviewBuilder setCopy_video_id(String copy_video_id) {
        this.copy_video_id = copy_video_id;
        return this;
    }

    public SplitBodyVideoPreviewBuilder setCreateByLocal(boolean createByLocal) {
        isCreateByLocal = createByLocal;
        return this;
    }

    public SplitBodyVideoPreviewBuilder setDemo_id(String demo_id) {
        this.demo_id = demo_id;
        return this;
    }

    public SplitBodyVideoPreviewBuilder setFeed_demo_id(String feed_demo_id) {
        this.feed_demo_id = feed_demo_id;
        return this;
    }

    public SplitBodyVideoPreviewBuilder setPlace(String place) {
        this.place = place;
        return this;
    }

    public SplitBodyVideoPreviewBuilder setTemp_id(String temp_id) {
        this.temp_id = temp_id;
        return this;
    }

    public SplitBodyVideoPreviewBuilder setTemplate_id(String template_id) {
        this.template_id = template_id;
        return this;
    }

    public SplitBodyVideoPreviewBuilder setTemplate_name(String template_name) {
        this.template_name = template_name;
        return this;
    }

    public SplitBodyVideoPreviewBuilder setTemplate_vip(int template_vip) {
        this.template_vip = template_vip;
        return this;
    }

    public SplitBodyVideoPreviewBuilder setTheme_demo_id(String theme_demo_id) {
        this.theme_demo_id = theme_demo_id;
        return this;
    }

    public SplitBodyVideoPreviewBuilder setTheme_name(String theme_name) {
        this.theme_name = theme_name;
        return this;
    }

    public SplitBodyVideoPreviewBuilder setTopic_id(int topic_id) {
        this.topic_id = topic_id;
        return this;
    }

    public SplitBodyVideoPreviewBuilder setVideo_check_response(VideoCheckResponse video_check_response) {
        this.video_check_response = video_check_response;
        return this;
    }
}
