/* Stand-in for the Alibaba Cloud HTTP-DNS SDK (not served on Maven Central): resolves nothing, so callers fall back to system DNS. */
package com.alibaba.sdk.android.httpdns;

public class InitConfig {
    public static class Builder {
        public Builder setRegion(Region region) { return this; }
        public Builder setEnableHttps(boolean enable) { return this; }
        public Builder setTimeoutMillis(int millis) { return this; }
        public Builder setEnableCacheIp(boolean enable, long ttlMillis) { return this; }
        public Builder setEnableExpiredIp(boolean enable) { return this; }
        public Builder setPreResolveAfterNetworkChanged(boolean enable) { return this; }
        public InitConfig build() { return new InitConfig(); }
    }
}
