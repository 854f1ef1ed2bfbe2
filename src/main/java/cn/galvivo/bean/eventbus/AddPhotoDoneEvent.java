package cn.galvivo.bean.eventbus;

import cn.galvivo.utils.event.EventBusMessage;

/**
 * The multi-photo picker (PhotoMultiSelectActivity) is done: the photos picked are in
 * PhotoMultiSelectInstance.selectMediaList.
 */
public class AddPhotoDoneEvent extends EventBusMessage {
    public AddPhotoDoneEvent(String eventName) {
        super(eventName);
    }
}
