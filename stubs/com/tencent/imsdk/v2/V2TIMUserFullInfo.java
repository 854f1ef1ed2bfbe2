// Stand-in for the Tencent IM SDK's profile of a user (com.tencent.imsdk.v2.V2TIMUserFullInfo), part of the
// IM replacement (see V2TIMManager): V2TIMManager.getUsersInfo answers the profiles the server stand-in keeps.
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo {
    private final String userID;
    private final String nickName;
    private final String faceUrl;

    V2TIMUserFullInfo(String userID, String nickName, String faceUrl) {
        this.userID = userID;
        this.nickName = nickName;
        this.faceUrl = faceUrl;
    }

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
