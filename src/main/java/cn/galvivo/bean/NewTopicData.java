package cn.galvivo.bean;

import cn.galvivo.modules.topic.bean.TopicListBaseBean;

/**
 * One topic of the home topic tab (MainTopicFragmentNew.TopicHolder.topics). It is the topic list's
 * entry (TopicListBaseBean: id, name, description, icon, participants, route), as GET
 * /topic/base_info/list answers it.
 */
public class NewTopicData extends TopicListBaseBean {
}
