/*
 * Message-only event whose constructor passes its event string to the superclass as the message.
 */
package cn.galvivo.modules.short_film.event;

import cn.galvivo.utils.event.EventBusMessage;

public class ThumbLoadFinishEvent extends EventBusMessage {

    public ThumbLoadFinishEvent(String event) {
        super(event);
    }

}
