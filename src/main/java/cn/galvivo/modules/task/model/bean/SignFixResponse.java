package cn.galvivo.modules.task.model.bean;

/**
 * Answer to a make-up sign-in: an inner status, 200 when the day was signed, and the message shown
 * either way.
 */
public class SignFixResponse {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
