package cn.galvivo.bean;

/**
 * One entry of a topic ranking list ("contents") as ServerHandler.parseTopicRanking reads it:
 * the feed item fields of QuanDataV5, with topic_title kept as topicTitle.
 */
public class TopicRankingData extends QuanDataV5 {
    private String topicTitle;

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }
}
