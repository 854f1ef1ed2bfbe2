package cn.galvivo.bean.eventbus;

/**
 * Posted when a custom template is chosen for the film being edited; the short-film editor then
 * refreshes.
 */
public class CustomUseEvent {
    private final String msg;

    public CustomUseEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
