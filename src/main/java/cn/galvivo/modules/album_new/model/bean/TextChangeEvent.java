/*
 * Event-bus message for a text change, carrying only its message string.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.bean.eventbus.NewMessageEvent;

public class TextChangeEvent extends NewMessageEvent {

    public TextChangeEvent(String msg) {
        super(msg);
    }
}
