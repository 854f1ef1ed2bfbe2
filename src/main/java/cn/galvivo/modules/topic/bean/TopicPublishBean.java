/*
 * Input for publishing a post: title, description, photo strings and the target topic id.
 */
package cn.galvivo.modules.topic.bean;

import java.util.List;

public class TopicPublishBean {
    public String title;
    public String desc;
    public List<String> photos;
    public int topic_id;

}
