/*
 * Field-less event that only forwards its message string to EventBusMessage.
 */
package cn.galvivo.modules.song_room.model.event;

import cn.galvivo.utils.event.EventBusMessage;

public class IMConnectEvent extends EventBusMessage {
    public IMConnectEvent(String message) {
        super(message);
    }
}
