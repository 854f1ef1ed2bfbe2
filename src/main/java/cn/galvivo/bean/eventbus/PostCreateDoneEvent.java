package cn.galvivo.bean.eventbus;

import cn.galvivo.utils.event.EventBusMessage;

/**
 * A help post was published (HelpPublishActivity). No file of the first commit holds this class:
 * written from its poster.
 */
public class PostCreateDoneEvent extends EventBusMessage {
    public PostCreateDoneEvent(String eventName) {
        super(eventName);
    }
}
