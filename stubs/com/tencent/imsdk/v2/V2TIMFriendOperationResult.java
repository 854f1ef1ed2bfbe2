// Stand-in for the Tencent IM SDK's friend/blacklist operation result
// (com.tencent.imsdk.v2.V2TIMFriendOperationResult), part of the IM replacement (see V2TIMManager).
package com.tencent.imsdk.v2;

public class V2TIMFriendOperationResult {
    String userID;
    int resultCode;
    String resultInfo;

    public String getUserID() {
        return userID;
    }

    /** 0 when the operation was done for this user. */
    public int getResultCode() {
        return resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }
}
