/*
 * Event that adds nothing to EventBusMessage beyond passing the message string up.
 */
package cn.galvivo.modules.song_room.model.event;

import cn.galvivo.utils.event.EventBusMessage;

/**
 * 结束本人的点歌事件
 */
public class EndOrderSongEvent extends EventBusMessage {

    public EndOrderSongEvent(String message) {
        super(message);
    }
}
