/* Stand-in for the Tencent X5 web SDK (not served on Maven Central): an SSL error of a page load, over the platform's android.net.http.SslError. */
package com.tencent.smtt.export.external.interfaces;

public class SslError {
    private final android.net.http.SslError error;

    public SslError(android.net.http.SslError error) {
        this.error = error;
    }

    public String getUrl() {
        return error.getUrl();
    }

    public int getPrimaryError() {
        return error.getPrimaryError();
    }

    public android.net.http.SslCertificate getCertificate() {
        return error.getCertificate();
    }
}
