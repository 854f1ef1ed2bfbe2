/* Stand-in for the Tencent X5 web SDK (not served on Maven Central): the answer to an SSL error, over the platform's android.webkit.SslErrorHandler. */
package com.tencent.smtt.export.external.interfaces;

public class SslErrorHandler {
    private final android.webkit.SslErrorHandler handler;

    public SslErrorHandler(android.webkit.SslErrorHandler handler) {
        this.handler = handler;
    }

    public void cancel() {
        handler.cancel();
    }
}
