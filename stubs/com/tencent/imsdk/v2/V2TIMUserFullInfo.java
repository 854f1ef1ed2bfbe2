// Stand-in for the Tencent IM SDK's profile of a user (com.tencent.imsdk.v2.V2TIMUserFullInfo), part of the
// IM replacement (see V2TIMManager): V2TIMManager.getUsersInfo answers the profiles the server stand-in keeps.
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo extends V2TIMUserInfo {

    V2TIMUserFullInfo(String userID, String nickName, String faceUrl) {
        super(userID, nickName, faceUrl);
    }

    /** The profile's custom fields (e.g. "Pendant"); the stand-in keeps none, so empty. */
    public java.util.Map<String, byte[]> getCustomInfo() {
        return new java.util.HashMap<>();
    }
}
