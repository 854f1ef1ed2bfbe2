/*
 * Wrapper holding a list of topic list entries.
 */
package cn.galvivo.modules.topic.bean;

import java.util.List;

public class TopicListBean {

    public List<TopicListBaseBean> topics;
}
