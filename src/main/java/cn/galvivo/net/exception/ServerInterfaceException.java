package cn.galvivo.net.exception;

/**
 * A server call that failed in a way its caller has to handle.
 */
public class ServerInterfaceException extends Exception {
    public ServerInterfaceException(String message) {
        super(message);
    }

    // PostMemberFragment shows it
    public String getMsg() {
        return getMessage();
    }
}
