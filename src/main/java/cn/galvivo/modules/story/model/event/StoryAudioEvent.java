/*
 * Message event that also carries a music bean, assigned through its public field after
 * construction.
 */
package cn.galvivo.modules.story.model.event;

import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.bean.eventbus.NewMessageEvent;

public class StoryAudioEvent extends NewMessageEvent {

    public StoryAudioEvent(String message) {
        super(message);
    }

    public MusicNetBeanResponse.MusicBean musicBean;
}
