/*
 * Field-less event whose only data is the message string handed to EventBusMessage.
 */
package cn.galvivo.modules.song_room.model.event;

import cn.galvivo.utils.event.EventBusMessage;

/**
 * KTV被解散
 */
public class KtvDisbandEvent extends EventBusMessage {

    public KtvDisbandEvent(String message) {
        super(message);
    }
}
