/*
 * Message event built on NewMessageEvent rather than EventBusMessage, carrying only the message.
 */
package cn.galvivo.modules.short_film.event;

import cn.galvivo.bean.eventbus.NewMessageEvent;

public class FinishShortFilmEvent extends NewMessageEvent {

    public FinishShortFilmEvent(String msg) {
        super(msg);
    }
}
