/* Stand-in for the Alibaba Cloud HTTP-DNS SDK (not served on Maven Central): resolves nothing, so callers fall back to system DNS. */
package com.alibaba.sdk.android.httpdns;

public class HttpDnsService {
    /** No HTTP-DNS server can be reached here: the answer holds no addresses. */
    public HTTPDNSResult getHttpDnsResultForHostSyncNonBlocking(String host, RequestIpType type) {
        return new HTTPDNSResult(host);
    }
}
