package cn.galvivo.bean.eventbus;

import cn.galvivo.utils.event.EventBusMessage;

/**
 * The multi-photo picker (PhotoMultiSelectActivity) is done: the photos picked are in
 * PhotoMultiSelectInstance.selectMediaList. No file of the first commit holds this class: written
 * from the picker, which posts it, and HelpPublishActivity, which takes it.
 */
public class AddPhotoDoneEvent extends EventBusMessage {
    public AddPhotoDoneEvent(String eventName) {
        super(eventName);
    }
}
