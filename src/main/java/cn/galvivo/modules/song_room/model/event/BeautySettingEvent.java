/*
 * Event carrying a beauty-setting type code and a position in public fields, alongside the base
 * message string.
 */
package cn.galvivo.modules.song_room.model.event;

import cn.galvivo.utils.event.EventBusMessage;

public class BeautySettingEvent extends EventBusMessage {

    public int type;
    public int position;

    public BeautySettingEvent(String message, int type, int position) {
        super(message);
        this.type = type;
        this.position = position;
    }
}
