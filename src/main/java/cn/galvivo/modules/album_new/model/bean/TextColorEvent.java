/*
 * Event-bus message for a text colour change, carrying only its message string.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.bean.eventbus.NewMessageEvent;

public class TextColorEvent extends NewMessageEvent {

    public TextColorEvent(String msg) {
        super(msg);
    }
}
