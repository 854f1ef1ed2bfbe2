// Stand-in for Tencent Cloud COS's Android SDK (com.tencent.cos.xml, com.tencent.qcloud.core), not on Maven
// Central; the whole stand-in is described in com/tencent/cos/xml/transfer/TransferManager.java.
package com.tencent.cos.xml.transfer;

public enum TransferState {
    WAITING, IN_PROGRESS, COMPLETED, FAILED, CANCELED
}
