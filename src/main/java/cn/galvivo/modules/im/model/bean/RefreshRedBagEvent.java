package cn.galvivo.modules.im.model.bean;

/** Posted when a red packet message's state changed: the message's id. */
public class RefreshRedBagEvent {
    public String msgId;

    public RefreshRedBagEvent(String msgId) {
        this.msgId = msgId;
    }
}
