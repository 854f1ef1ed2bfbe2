// Stand-in for the Tencent IM SDK's group profile result (com.tencent.imsdk.v2.V2TIMGroupInfoResult),
// part of the IM replacement (see V2TIMManager): one group's answer to V2TIMGroupManager.getGroupsInfo.
package com.tencent.imsdk.v2;

public class V2TIMGroupInfoResult {
    int resultCode;
    V2TIMGroupInfo groupInfo;

    /** 0, or 10010 when there is no such group. */
    public int getResultCode() {
        return resultCode;
    }

    public V2TIMGroupInfo getGroupInfo() {
        return groupInfo;
    }
}
