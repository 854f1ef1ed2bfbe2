/*
 * Event carrying a message string and the integer id of the song for a lyric role choice.
 */
package cn.galvivo.modules.song_room.model.event;

import cn.galvivo.utils.event.EventBusMessage;

public class ChooseLyricRoleEvent extends EventBusMessage {

    public int songId;

    public ChooseLyricRoleEvent(String message, int songId) {
        super(message);
        this.songId = songId;
    }
}
