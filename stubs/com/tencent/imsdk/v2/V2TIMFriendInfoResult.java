// Stand-in for the Tencent IM SDK's friend info result (com.tencent.imsdk.v2.V2TIMFriendInfoResult), part of
// the IM replacement (see V2TIMManager): a user asked for and, when a friend, the friend entry (else null).
package com.tencent.imsdk.v2;

public class V2TIMFriendInfoResult {
    V2TIMFriendInfo friendInfo;

    public V2TIMFriendInfo getFriendInfo() {
        return friendInfo;
    }
}
