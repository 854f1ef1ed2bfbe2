package cn.galvivo.bean.eventbus;

import cn.galvivo.utils.event.EventBusMessage;

/**
 * A help post was deleted (HelpDetailActivity posts it; HelpListActivity reloads on it).
 */
public class PostDeleteEvent extends EventBusMessage {
    public PostDeleteEvent(String eventName) {
        super(eventName);
    }
}
