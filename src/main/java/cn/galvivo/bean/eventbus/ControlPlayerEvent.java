package cn.galvivo.bean.eventbus;

/**
 * Tells the pages that hold a player what to do with it: "isTop" when another page with its own
 * player comes to the top, "play" when that page goes.
 */
public class ControlPlayerEvent {
    private final String msg;

    public ControlPlayerEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
