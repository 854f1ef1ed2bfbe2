package cn.galvivo.net.exception;

/**
 * A server call that failed in a way its caller has to handle. No file holds this class; PostApi
 * declares it on savePost.
 */
public class ServerInterfaceException extends Exception {
    public ServerInterfaceException(String message) {
        super(message);
    }

    // r7 post7: PostMemberFragment shows it
    public String getMsg() {
        return getMessage();
    }
}
