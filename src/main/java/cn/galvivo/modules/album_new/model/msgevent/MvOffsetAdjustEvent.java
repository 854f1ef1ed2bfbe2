/*
 * Event with a message and a public offset that senders assign after construction; it defaults to
 * 0.
 */
package cn.galvivo.modules.album_new.model.msgevent;

import cn.galvivo.bean.eventbus.NewMessageEvent;

public class MvOffsetAdjustEvent extends NewMessageEvent {

    public int offset;

    public MvOffsetAdjustEvent(String msg) {
        super(msg);
    }
}
