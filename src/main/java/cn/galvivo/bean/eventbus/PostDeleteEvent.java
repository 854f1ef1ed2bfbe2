package cn.galvivo.bean.eventbus;

import cn.galvivo.utils.event.EventBusMessage;

/**
 * A help post was deleted (HelpDetailActivity posts it; HelpListActivity reloads on it). No file
 * holds this class: written from its poster and subscriber.
 */
public class PostDeleteEvent extends EventBusMessage {
    public PostDeleteEvent(String eventName) {
        super(eventName);
    }
}
