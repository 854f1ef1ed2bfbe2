package cn.galvivo.bean;

import org.json.JSONObject;

import java.util.List;

/**
 * A page of the topic ranking (ServerApi.getTopicRanking): its posts, and the routes of the page's
 * help (the challenge rules) and share buttons.
 */
public class TopicRankingInfo {
    public List<TopicRankingData> contents;
    public JSONObject help_route;
    public JSONObject share_route;
}
