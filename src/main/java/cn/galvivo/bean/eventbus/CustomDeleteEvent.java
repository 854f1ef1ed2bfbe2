package cn.galvivo.bean.eventbus;

/**
 * Posted when one of the user's own custom templates is deleted on its detail page: the template's
 * id and its position in the list.
 */
public class CustomDeleteEvent {
    private final String msg;
    public int position;

    public CustomDeleteEvent(String msg, int position) {
        this.msg = msg;
        this.position = position;
    }

    public String getMsg() {
        return msg;
    }
}
