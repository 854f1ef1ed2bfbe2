// Stand-in for the Tencent IM SDK's group listener (com.tencent.imsdk.v2.V2TIMGroupListener), part of the
// IM replacement (see V2TIMManager): told when a group the user is in is dismissed. The server stand-in
// dismisses no group, so no listener is told.
package com.tencent.imsdk.v2;

public abstract class V2TIMGroupListener {

    public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
    }

    /** The user was removed from the group (the server stand-in tells no one). */
    public void onMemberKicked(String groupID, V2TIMGroupMemberInfo opUser, java.util.List<V2TIMGroupMemberInfo> memberList) {
    }

    /** A member left the group (the server stand-in tells no one). */
    public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {
    }
}
