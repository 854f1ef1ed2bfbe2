/*
 * Unchecked exception that can be built with or without a detail message.
 */
package cn.galvivo.network.exception;

public class ParseException extends RuntimeException {
    public ParseException() {
    }

    public ParseException(String detailMessage) {
        super(detailMessage);
    }
}
