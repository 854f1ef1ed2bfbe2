/*
 * Message event with an empty message string that carries a comment reply count as text.
 */
package cn.galvivo.modules.story.model.event;

import cn.galvivo.bean.eventbus.NewMessageEvent;

public class StoryCommentCountEvent extends NewMessageEvent {

    public StoryCommentCountEvent(String allRepliesCount) {
        super("");
        this.allRepliesCount = allRepliesCount;
    }

    public String allRepliesCount;
}
