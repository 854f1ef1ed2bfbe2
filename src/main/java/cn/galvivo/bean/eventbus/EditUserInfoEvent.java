package cn.galvivo.bean.eventbus;

/**
 * Posted when the signed-in user's info was saved (the info screens' save, picked tags), so the
 * screens showing the user refresh. No file holds this class: written from its callers, which post
 * it with a message ("" so far).
 */
public class EditUserInfoEvent {
    private final String msg;

    public EditUserInfoEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
