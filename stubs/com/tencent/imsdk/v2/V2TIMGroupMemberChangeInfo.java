// Stand-in for the Tencent IM SDK's member change (com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo), part
// of the IM replacement (see V2TIMManager): a member and the mute time set on it.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberChangeInfo {
    String userID;
    long muteTime;

    public String getUserID() {
        return userID;
    }

    public long getMuteTime() {
        return muteTime;
    }
}
