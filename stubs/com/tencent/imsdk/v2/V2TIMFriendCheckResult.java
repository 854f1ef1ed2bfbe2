// Stand-in for the Tencent IM SDK's friend check result (com.tencent.imsdk.v2.V2TIMFriendCheckResult), part of
// the IM replacement (see V2TIMManager): the relation to a user (0 none, 1 in my list, 2 I am in theirs, 3 both).
package com.tencent.imsdk.v2;

public class V2TIMFriendCheckResult {
    String userID;
    int resultType;

    public String getUserID() {
        return userID;
    }

    public int getResultType() {
        return resultType;
    }
}
