package cn.galvivo.utils.event;

/**
 * Base of the bus events that carry one text (IMConnectEvent, StringEvent, ...); subscribers read
 * it with getMsg().
 */
public class EventBusMessage {
    private String msg;

    public EventBusMessage(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
