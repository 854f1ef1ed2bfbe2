// Stand-in for the Tencent IM SDK's read receipt (com.tencent.imsdk.v2.V2TIMMessageReceipt), part of the
// IM replacement (see V2TIMManager): the user who read this user's messages, and when.
package com.tencent.imsdk.v2;

public class V2TIMMessageReceipt {
    String userID;
    long timestamp;

    public String getUserID() {
        return userID;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
