/*
 * Event carrying an integer reverb mode code along with the base message string.
 */
package cn.galvivo.modules.song_room.model.event;

import cn.galvivo.utils.event.EventBusMessage;

public class ReverbModeEvent extends EventBusMessage {

    public int reverbMode;

    public ReverbModeEvent(String message, int reverbMode) {
        super(message);
        this.reverbMode = reverbMode;
    }
}
