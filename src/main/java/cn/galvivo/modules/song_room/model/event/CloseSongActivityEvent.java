/*
 * Event with only a message string; it adds no fields to EventBusMessage.
 */
package cn.galvivo.modules.song_room.model.event;

import cn.galvivo.utils.event.EventBusMessage;

/**
 * 结束合唱
 */
public class CloseSongActivityEvent extends EventBusMessage {

    public CloseSongActivityEvent(String message) {
        super(message);
    }
}
