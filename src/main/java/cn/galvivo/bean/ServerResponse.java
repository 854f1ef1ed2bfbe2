package cn.galvivo.bean;

/**
 * A server answer as PostApi hands it back: whether it succeeded, the server's message, and the
 * object it carried.
 */
public class ServerResponse {
    private boolean success;
    private String msg = "";
    private Object object;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public Object getObject() {
        return object;
    }
}
