// Stand-in for Tencent Cloud COS's Android SDK (com.tencent.cos.xml, com.tencent.qcloud.core), not on Maven
// Central; the whole stand-in is described in com/tencent/cos/xml/transfer/TransferManager.java.
// Where requests go: the region, http or https, bucket in the host or the path, and the endpoint
// suffix ("cos.${region}.myqcloud.com" by default; "${region}" is filled in from the region).
package com.tencent.cos.xml;

public class CosXmlServiceConfig {

    private final String region;
    private final boolean https;
    private final boolean bucketInPath;
    private final String endpointSuffix;

    private CosXmlServiceConfig(Builder b) {
        region = b.region;
        https = b.https;
        bucketInPath = b.bucketInPath;
        endpointSuffix = b.endpointSuffix;
    }

    public String getRegion() {
        return region;
    }

    public boolean isHttps() {
        return https;
    }

    public boolean isBucketInPath() {
        return bucketInPath;
    }

    /** The endpoint suffix with the region filled in. */
    public String getEndpointSuffix() {
        String suffix = endpointSuffix == null || endpointSuffix.isEmpty() ? "cos.${region}.myqcloud.com" : endpointSuffix;
        return suffix.replace("${region}", region == null ? "" : region);
    }

    public static class Builder {
        private String region;
        private boolean https = true;
        private boolean bucketInPath;
        private String endpointSuffix;

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public Builder setBucketInPath(boolean bucketInPath) {
            this.bucketInPath = bucketInPath;
            return this;
        }

        public Builder setEndpointSuffix(String endpointSuffix) {
            this.endpointSuffix = endpointSuffix;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
