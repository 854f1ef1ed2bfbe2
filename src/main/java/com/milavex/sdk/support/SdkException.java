/*
 * Unchecked exception that carries either a detail message or a wrapped cause.
 */
package com.milavex.sdk.support;

public final class SdkException extends RuntimeException {
    public SdkException(String detailMessage) {
        super(detailMessage);
    }

    public SdkException(Throwable throwable) {
        super(throwable);
    }
}
