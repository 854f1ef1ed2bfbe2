package cn.galvivo.utils.event;

/**
 * Posted on the event bus when the user leaves a login screen without signing in (close button
 * or back), so whoever asked for the login can react.
 */
public class RefuseLoginEvent {
    private final String msg;

    public RefuseLoginEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
