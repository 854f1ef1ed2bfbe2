// Stand-in for the Tencent IM SDK's friend entry (com.tencent.imsdk.v2.V2TIMFriendInfo), part of the IM
// replacement (see V2TIMManager): a user of the blacklist.
package com.tencent.imsdk.v2;

public class V2TIMFriendInfo {
    String userID;
    String friendRemark;
    V2TIMUserFullInfo userProfile;

    public String getUserID() {
        return userID;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public V2TIMUserFullInfo getUserProfile() {
        return userProfile;
    }
}
