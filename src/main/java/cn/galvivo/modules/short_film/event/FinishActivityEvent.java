/*
 * EventBusMessage subclass carrying only its message string.
 */
package cn.galvivo.modules.short_film.event;

import cn.galvivo.utils.event.EventBusMessage;

public class FinishActivityEvent extends EventBusMessage {

    public FinishActivityEvent(String msg) {
        super(msg);
    }
}
