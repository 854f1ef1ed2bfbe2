// Stand-in for the Tencent IM SDK's basic profile of a user (com.tencent.imsdk.v2.V2TIMUserInfo), part of
// the IM replacement (see V2TIMManager): the id, nick name and face a V2TIMUserFullInfo carries.
package com.tencent.imsdk.v2;

public class V2TIMUserInfo {
    private final String userID;
    private final String nickName;
    private final String faceUrl;

    V2TIMUserInfo(String userID, String nickName, String faceUrl) {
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
