/*
 * Message event carrying a tabId; msg is stored in its own public field as well as being passed to
 * the superclass.
 */
package cn.galvivo.modules.short_film.event;

import cn.galvivo.utils.event.EventBusMessage;

public class DeleteFaveSuccessEvent extends EventBusMessage {

    public String msg;
    public int tabId;

    public DeleteFaveSuccessEvent(String msg, int tabId) {
        super(msg);
        this.msg = msg;
        this.tabId = tabId;
    }
}
