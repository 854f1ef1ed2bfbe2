/*
 * Carries no data of its own beyond the base message string.
 */
package cn.galvivo.modules.song_room.model.event;

import cn.galvivo.utils.event.EventBusMessage;

/**
 *退出KTV
 */
public class LeaveKtvEvent extends EventBusMessage {

    public LeaveKtvEvent(String message) {
        super(message);
    }
}
