/*
 * Message-only EventBusMessage subclass with no extra data.
 */
package cn.galvivo.modules.short_film.event;

import cn.galvivo.utils.event.EventBusMessage;

public class SelectorUpdateEvent extends EventBusMessage {

    public SelectorUpdateEvent(String msg) {
        super(msg);
    }
}
