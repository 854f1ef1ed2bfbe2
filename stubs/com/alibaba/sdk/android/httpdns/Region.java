/* Stand-in for the Alibaba Cloud HTTP-DNS SDK (not served on Maven Central): resolves nothing, so callers fall back to system DNS. */
package com.alibaba.sdk.android.httpdns;

public enum Region {
    DEFAULT
}
