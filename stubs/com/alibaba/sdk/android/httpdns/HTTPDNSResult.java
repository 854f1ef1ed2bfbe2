/* Stand-in for the Alibaba Cloud HTTP-DNS SDK (not served on Maven Central): resolves nothing, so callers fall back to system DNS. */
package com.alibaba.sdk.android.httpdns;

public class HTTPDNSResult {
    private final String host;

    public HTTPDNSResult(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public String[] getIps() {
        return new String[0];
    }

    public String[] getIpv6s() {
        return new String[0];
    }
}
