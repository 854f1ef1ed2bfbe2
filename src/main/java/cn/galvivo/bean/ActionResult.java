package cn.galvivo.bean;

/**
 * The outcome of an action the server was asked to do (a vote): whether it took it, and its
 * message when it did not.
 */
public class ActionResult {
    private final boolean success;
    private final String message;

    public ActionResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
