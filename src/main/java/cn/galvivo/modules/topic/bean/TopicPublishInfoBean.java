/*
 * Hints, preset text and a route for the publish screen, kept in private fields behind plain
 * getters and setters.
 */
package cn.galvivo.modules.topic.bean;

import java.util.Map;

public class TopicPublishInfoBean {
    private String content_tips;
    private Map<?, ?> route;
    private String select_topic_tips;
    private String preset_text;


    public String getContent_tips() {
        return content_tips;
    }

    public String getPreset_text() {
        return preset_text;
    }

    public Map<?, ?> getRoute() {
        return route;
    }

    public String getSelect_topic_tips() {
        return select_topic_tips;
    }

    public void setContent_tips(String content_tips) {
        this.content_tips = content_tips;
    }

    public void setPreset_text(String preset_text) {
        this.preset_text = preset_text;
    }

    public void setRoute(Map<?, ?> route) {
        this.route = route;
    }

    public void setSelect_topic_tips(String select_topic_tips) {
        this.select_topic_tips = select_topic_tips;
    }


    /**
     * Prints every field, including the route map, which relies on that map's own toString.
     */
    @Override
    public String toString() {
        return "TopicPublishInfoBean{" +
                "content_tips='" + content_tips + '\'' +
                ", route=" + route +
                ", select_topic_tips='" + select_topic_tips + '\'' +
                ", preset_text='" + preset_text + '\'' +
                '}';
    }
}
