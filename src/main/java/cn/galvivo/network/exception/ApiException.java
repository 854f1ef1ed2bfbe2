/*
 * Unchecked exception that carries a numeric code with its message; the message is passed to the
 * superclass and also kept in mMessage.
 */
package cn.galvivo.network.exception;

public class ApiException extends RuntimeException {
    public final int mCode;
    public final String mMessage;

    public ApiException(int code, String message) {
        super(message);
        this.mCode = code;
        this.mMessage = message;
    }
}
