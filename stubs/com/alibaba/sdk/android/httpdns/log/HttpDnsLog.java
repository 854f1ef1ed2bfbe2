/* Stand-in for the Alibaba Cloud HTTP-DNS SDK (not served on Maven Central): resolves nothing, so callers fall back to system DNS. */
package com.alibaba.sdk.android.httpdns.log;

public class HttpDnsLog {
    public static void enable(boolean enable) {
    }
}
