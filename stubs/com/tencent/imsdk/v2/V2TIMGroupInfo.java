// Stand-in for the Tencent IM SDK's group profile (com.tencent.imsdk.v2.V2TIMGroupInfo), part of the
// IM replacement (see V2TIMManager): the fields the app sets on a group (its id, all members muted).
package com.tencent.imsdk.v2;

public class V2TIMGroupInfo {
    private String groupID;
    private boolean allMuted;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public boolean isAllMuted() {
        return allMuted;
    }

    public void setAllMuted(boolean allMuted) {
        this.allMuted = allMuted;
    }
}
