// Stand-in for the Tencent IM SDK's message listener (com.tencent.imsdk.v2.V2TIMAdvancedMsgListener),
// part of the IM replacement (see V2TIMManager): new messages from other users and their read receipts,
// on the main thread.
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMAdvancedMsgListener {

    public void onRecvNewMessage(V2TIMMessage msg) {
    }

    public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
    }
}
