// Stand-in for the Tencent IM SDK v1 friend operation results (com.tencent.TIMFriendStatus), over the IM
// replacement (com.tencent.imsdk.v2, see V2TIMManager).
package com.tencent;

public class TIMFriendStatus {
    public static final int TIM_FRIEND_STATUS_SUCC = 0;
}
