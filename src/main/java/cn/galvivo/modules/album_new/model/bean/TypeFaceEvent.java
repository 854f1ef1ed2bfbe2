/*
 * Event-bus message for a typeface change, carrying only its message string.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.bean.eventbus.NewMessageEvent;

public class TypeFaceEvent extends NewMessageEvent {

    public TypeFaceEvent(String msg) {
        super(msg);
    }

}
