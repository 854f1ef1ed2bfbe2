/*
 * Message event carrying a selectNum count, with msg kept in its own public field as well as in
 * the superclass.
 */
package cn.galvivo.modules.short_film.event;

import cn.galvivo.utils.event.EventBusMessage;

public class RefreshTabSelectedMaterialEvent extends EventBusMessage {

    public String msg;
    public int selectNum;

    public RefreshTabSelectedMaterialEvent(String msg, int selectNum) {
        super(msg);
        this.msg = msg;
        this.selectNum = selectNum;
    }
}
