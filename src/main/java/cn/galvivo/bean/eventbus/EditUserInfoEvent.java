package cn.galvivo.bean.eventbus;

/**
 * Posted when the signed-in user's info was saved (the info screens' save, picked tags), so the
 * screens showing the user refresh.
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
