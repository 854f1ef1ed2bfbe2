/*
 * Event-bus message that adds no fields of its own; it passes its text to EventBusMessage.
 */
package cn.galvivo.modules.song_room.model.event;

import cn.galvivo.utils.event.EventBusMessage;

public class DownloadSongEndEvent extends EventBusMessage {
    public DownloadSongEndEvent(String msg) {
        super(msg);
    }

}
