package cn.galvivo.bean.eventbus;

import cn.galvivo.utils.event.EventBusMessage;

/**
 * A photo taken out in the multi-photo preview: pos is its index in the list the preview was
 * opened with, so the screen that opened it drops the same item.
 */
public class RemovePhotoEvent extends EventBusMessage {
    public int pos;

    public RemovePhotoEvent(String eventName) {
        super(eventName);
    }
}
