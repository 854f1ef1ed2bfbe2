/*
 * EventBusMessage subclass with no payload beyond its message string.
 */
package cn.galvivo.modules.short_film.event;

import cn.galvivo.utils.event.EventBusMessage;

public class RefreshSelectedMaterialEvent extends EventBusMessage {

    public RefreshSelectedMaterialEvent(String msg) {
        super(msg);
    }
}
