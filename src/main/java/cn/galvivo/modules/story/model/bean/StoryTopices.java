/*
 * Holds a list of topics typed as StoryTopicListActivity.TopicBean.
 */
package cn.galvivo.modules.story.model.bean;

import cn.galvivo.modules.story.ui.activity.StoryTopicListActivity;

import java.util.List;

public class StoryTopices {
    public List<StoryTopicListActivity.TopicBean> topics;
}
