package cn.galvivo.utils.event;

/**
 * Posted on the event bus when the user signs in ("login") or out ("logout").
 */
public class LoginEvent {
    private final String msg;

    public LoginEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
