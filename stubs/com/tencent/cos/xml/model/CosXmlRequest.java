// Stand-in for Tencent Cloud COS's Android SDK (com.tencent.cos.xml, com.tencent.qcloud.core), not on Maven
// Central; the whole stand-in is described in com/tencent/cos/xml/transfer/TransferManager.java.
// A request to a bucket: the bucket and the user metadata headers (x-cos-meta-*) it carries.
package com.tencent.cos.xml.model;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CosXmlRequest {

    protected String bucket;
    protected final Map<String, String> headers = new LinkedHashMap<>();

    public String getBucket() {
        return bucket;
    }

    public Map<String, String> getRequestHeaders() {
        return headers;
    }
}
