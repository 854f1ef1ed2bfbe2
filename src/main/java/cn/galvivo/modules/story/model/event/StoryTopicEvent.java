/*
 * Message event that carries a topic id and title, assigned through public fields after
 * construction.
 */
package cn.galvivo.modules.story.model.event;

import cn.galvivo.bean.eventbus.NewMessageEvent;

public class StoryTopicEvent extends NewMessageEvent {

    public StoryTopicEvent(String message) {
        super(message);
    }


    public String id;
    public String title;
}
