/*
 * EventBusMessage subclass that carries only its message string.
 */
package cn.galvivo.modules.short_film.event;

import cn.galvivo.utils.event.EventBusMessage;

public class BilibulletDialogMissEvent extends EventBusMessage {

    public BilibulletDialogMissEvent(String msg) {
        super(msg);
    }
}
