/*
 * Disconnect counterpart of IMConnectEvent; it likewise only forwards its message string.
 */
package cn.galvivo.modules.song_room.model.event;

import cn.galvivo.utils.event.EventBusMessage;

public class IMDisconnectEvent extends EventBusMessage {
    public IMDisconnectEvent(String message) {
        super(message);
    }
}
