/*
 * Event-bus message for a text effect change, carrying only its message string.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.bean.eventbus.NewMessageEvent;

public class TextEffectEvent extends NewMessageEvent {

    public TextEffectEvent(String msg) {
        super(msg);
    }

}
