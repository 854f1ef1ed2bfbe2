package cn.galvivo.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * The find page's topic section ("topic_list"): topics, each with its summary and a row of its
 * works, and the route of the section's "more" button.
 */
public class FindTopicBeanV3 extends NewFindBean {

    private List<TopicData> data;
    private Map route;

    public List<TopicData> getTopicList() {
        return data;
    }

    public Map getRoute() {
        return route;
    }

    public static class TopicData implements java.io.Serializable {
        @SerializedName("topic")
        public TopicSummary topicSummary;
        private List<TopicContent> contents;

        public List<TopicContent> getContents() {
            return contents;
        }

        public static class TopicSummary implements java.io.Serializable {
            public String id;
            public String name;
            public String participant_count;
            public Map route;
        }

        public static class TopicContent implements java.io.Serializable {
            @SerializedName("logo_url")
            public String logoUrl;
            public Map route;
            public int content_id;
            public int video_id;
            public String type;
            public String title;
        }
    }
}
