/*
 * Message event that carries a list of story items, a single item, or both; BaiduSearchPicActivity
 * closes itself when one arrives.
 */
package cn.galvivo.modules.story.model.event;

import cn.galvivo.bean.eventbus.NewMessageEvent;
import cn.galvivo.modules.story.model.bean.StoryItem;

import java.util.List;

public class StoryResEvent extends NewMessageEvent {

    public StoryResEvent(String message) {
        super(message);
    }


    public List<StoryItem> storyItemList;
    public StoryItem storyItem;
}
