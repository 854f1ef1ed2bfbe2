package cn.galvivo.bean.eventbus;

/** Posted when diamonds were got by an exchange (the pages showing a balance refresh). */
public class DiamondExchangeEvent {
    private final String msg;

    public DiamondExchangeEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
