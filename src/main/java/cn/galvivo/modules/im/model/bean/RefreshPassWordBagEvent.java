package cn.galvivo.modules.im.model.bean;

/**
 * Posted when a keyword red packet's state changed: its code and what happened (1 opened, 2 expired,
 * 3 all handed out).
 */
public class RefreshPassWordBagEvent {
    public String msg;
    public String code;
    public int action;

    public RefreshPassWordBagEvent(String msg) {
        this.msg = msg;
    }
}
