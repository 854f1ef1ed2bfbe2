package cn.galvivo.bean.eventbus;

/**
 * Base of the EventBus events that carry a message text (TypeLoginSuccessEvent, the editor's
 * change events); subscribers tell the events apart by their class.
 */
public class NewMessageEvent {
    public final String msg;

    public NewMessageEvent(String msg) {
        this.msg = msg;
    }
}
