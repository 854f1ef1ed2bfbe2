/* Stand-in for the Alibaba Cloud public-DNS SDK (not served on Maven Central): resolves nothing, so callers fall back to system DNS. */
package com.alibaba.pdns;

import android.content.Context;

/**
 * A singleton DNSResolver whose setup and configuration calls do nothing and whose lookups always
 * return null, unlike the Alibaba public-DNS SDK, which resolves hosts.
 */
public class DNSResolver {
    private static final DNSResolver INSTANCE = new DNSResolver();

    public static DNSResolver getInstance() { return INSTANCE; }

    public static void Init(Context context, String accountId, String accessKeyId, String accessKeySecret) { }
    public static void setEnableLogger(boolean enable) { }
    public static void setEnableCache(boolean enable) { }
    public static void setIspEnable(boolean enable) { }
    public static void setEnableIPv6(boolean enable) { }
    public static void setImmutableCacheEnable(boolean enable) { }
    public static void setEnableLocalDns(boolean enable) { }
    public static void setSchemaType(String schema) { }
    public static void setEnableSpeedTest(boolean enable) { }
    public static void setTimeout(int millis) { }

    public void setMaxCacheSize(int size) { }

    public String[] getIpsByHostFromCache(String host, boolean allowExpired) { return null; }

    public String[] getIpsByHost(String host) { return null; }
}
