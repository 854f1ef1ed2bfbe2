// Stand-in for the Tencent IM SDK's group profile (com.tencent.imsdk.v2.V2TIMGroupInfo), part of the
// IM replacement (see V2TIMManager): the fields the app sets on a group (its id, all members muted),
// and those the server answers (name, face, member count).
package com.tencent.imsdk.v2;

public class V2TIMGroupInfo {
    private String groupID;
    private boolean allMuted;
    String groupName;
    String faceUrl;
    int memberCount;
    int recvOpt;

    public String getGroupName() {
        return groupName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getMemberCount() {
        return memberCount;
    }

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

    /** The signed-in user's receive option for the group (0 all messages, 2 none). */
    public int getRecvOpt() {
        return recvOpt;
    }
}
