// Stand-in for the Tencent IM SDK's group member (com.tencent.imsdk.v2.V2TIMGroupMemberInfo), part of the
// IM replacement (see V2TIMManager): the member's user id and the name card shown in the group.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo {
    private String userID;
    private String nameCard;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNameCard() {
        return nameCard;
    }

    public void setNameCard(String nameCard) {
        this.nameCard = nameCard;
    }
}
