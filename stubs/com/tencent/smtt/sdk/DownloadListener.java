/* Stand-in for the Tencent X5 web SDK (not served on Maven Central): the download listener of its web view, told as the platform's is. */
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
