/*
 * Message event carrying a visible flag, with msg kept in its own public field as well as in the
 * superclass.
 */
package cn.galvivo.modules.short_film.event;

import cn.galvivo.utils.event.EventBusMessage;

public class EditVisibleEvent extends EventBusMessage {

    public String msg;
    public boolean visible;

    public EditVisibleEvent(String msg, boolean visible) {
        super(msg);
        this.msg = msg;
        this.visible = visible;
    }
}
