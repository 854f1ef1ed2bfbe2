package cn.galvivo.bean;

import org.json.JSONObject;

/**
 * One entry of a topic ranking list ("contents") as ServerHandler.parseTopicRanking reads it: the
 * dynamic item of UserDynamicData (the feed item with its Topic, Video and User parts, which
 * TopicRankingAdapter reads), with topic_title kept as topicTitle and whether its author is live,
 * with the live room's route.
 */
public class TopicRankingData extends UserDynamicData {
    private String topicTitle;
    private Integer is_on_live;
    private JSONObject live_route;

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public Integer getIs_on_live() {
        return is_on_live;
    }

    public void setIs_on_live(Integer is_on_live) {
        this.is_on_live = is_on_live;
    }

    public JSONObject getLive_route() {
        return live_route;
    }

    public void setLive_route(JSONObject live_route) {
        this.live_route = live_route;
    }
}
