// Stand-in for the Tencent IM SDK v1 friend operation result (com.tencent.TIMFriendResult), over the IM
// replacement (com.tencent.imsdk.v2, see V2TIMManager): made from its V2TIMFriendOperationResult.
package com.tencent;

import com.tencent.imsdk.v2.V2TIMFriendOperationResult;

public class TIMFriendResult {
    private final String identifier;
    private final int status;

    public TIMFriendResult(V2TIMFriendOperationResult result) {
        this.identifier = result.getUserID();
        this.status = result.getResultCode();
    }

    public String getIdentifer() {
        return identifier;
    }

    /** TIMFriendStatus.TIM_FRIEND_STATUS_SUCC when done. */
    public int getStatus() {
        return status;
    }
}
