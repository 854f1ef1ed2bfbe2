package cn.galvivo.bean.eventbus;

import cn.galvivo.utils.event.EventBusMessage;

/**
 * A help post was published (HelpPublishActivity).
 */
public class PostCreateDoneEvent extends EventBusMessage {
    public PostCreateDoneEvent(String eventName) {
        super(eventName);
    }
}
