// Stand-in for Tencent Cloud COS's Android SDK (com.tencent.cos.xml, com.tencent.qcloud.core), not on Maven
// Central; the whole stand-in is described in com/tencent/cos/xml/transfer/TransferManager.java.
// The server's answer to a request: HTTP status, the object's ETag and where it is served.
package com.tencent.cos.xml.model;

public class CosXmlResult {

    public int httpCode;
    public String eTag;
    public String accessUrl;
}
