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

    private String nickName;
    private String faceUrl;

    /** The member's user name and face, as the server stand-in keeps them. */
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getNameCard() {
        return nameCard;
    }

    public void setNameCard(String nameCard) {
        this.nameCard = nameCard;
    }
}
