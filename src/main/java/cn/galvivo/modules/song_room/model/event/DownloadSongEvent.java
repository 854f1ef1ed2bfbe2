/*
 * Event carrying a message string and an integer position for a song download.
 */
package cn.galvivo.modules.song_room.model.event;

import cn.galvivo.utils.event.EventBusMessage;

public class DownloadSongEvent extends EventBusMessage {

    public int position;

    public DownloadSongEvent(String message, int position) {
        super(message);
        this.position = position;
    }
}
