package cn.galvivo.bean.eventbus;

/**
 * Tells the share/publish screens that the user has bound a phone, so they stop asking the server
 * whether one is needed. Posted by BindPhoneActivity with the place that asked for the binding.
 */
public class BindPhoneSuccessEvent {
    private final String msg;

    public BindPhoneSuccessEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
