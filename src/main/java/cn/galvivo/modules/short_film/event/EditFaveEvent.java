/*
 * Message event carrying an edit flag, with msg kept in its own public field as well as in the
 * superclass.
 */
package cn.galvivo.modules.short_film.event;

import cn.galvivo.utils.event.EventBusMessage;

public class EditFaveEvent extends EventBusMessage {

    public String msg;
    public boolean edit;

    public EditFaveEvent(String msg, boolean edit) {
        super(msg);
        this.msg = msg;
        this.edit = edit;
    }

}
