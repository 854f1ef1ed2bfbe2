/*
 * Explore-page data with a title, total-count text, a banner list, a story list and a template
 * video id, exposed through plain getters and setters.
 */
package cn.galvivo.modules.story.model.bean;

import java.util.List;

public class StoryExplore {

    private String title;
    private String total_count_desc;
    private List<Banner> banners;
    private List<Story> story_list;
    /**
     * An Integer rather than an int, so it can be null; unboxing a null getTemplate_video_id()
     * result into an int throws NullPointerException.
     */
    private Integer template_video_id;

    public List<Banner> getBanners() {
        return banners;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public List<Story> getStory_list() {
        return story_list;
    }

    public void setStory_list(List<Story> story_list) {
        this.story_list = story_list;
    }

    public Integer getTemplate_video_id() {
        return template_video_id;
    }

    public void setTemplate_video_id(Integer template_video_id) {
        this.template_video_id = template_video_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTotal_count_desc() {
        return total_count_desc;
    }

    public void setTotal_count_desc(String total_count_desc) {
        this.total_count_desc = total_count_desc;
    }

}
