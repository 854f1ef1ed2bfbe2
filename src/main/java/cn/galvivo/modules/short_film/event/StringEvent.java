/*
 * EventBusMessage subclass carrying just a message string.
 */
package cn.galvivo.modules.short_film.event;

import cn.galvivo.utils.event.EventBusMessage;

public class StringEvent extends EventBusMessage {

    public StringEvent(String msg) {
        super(msg);
    }

}
