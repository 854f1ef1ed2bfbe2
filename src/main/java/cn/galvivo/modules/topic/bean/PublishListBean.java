/*
 * Named group of publishable topics, with an id and an immutable flag.
 */
package cn.galvivo.modules.topic.bean;

import cn.galvivo.modules.topic.activity.TopicPublishActivity;

import java.util.List;

public class PublishListBean {
    public boolean immutable;
    public String name;
    public int id;
    public List<TopicPublishActivity.TopicItem> topics;
}
