/*
 * Watches SDK group events and acts when the logged-in user is kicked from a group or leaves it.
 * In either case it deletes that group's conversation and passes the group ID to successCallback
 * once the deletion succeeds. Events about other members, or with a null or empty group ID, are
 * ignored.
 */
package cn.galvivo.conversation.repository

import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager

class GroupListenerAdapter(
    val successCallback: (String) -> Unit,
) : V2TIMGroupListener() {

    override fun onMemberKicked(
        groupID: String?,
        opUser: V2TIMGroupMemberInfo?,
        memberList: MutableList<V2TIMGroupMemberInfo>?
    ) {
        //被群移除
        val loginUser = V2TIMManager.getInstance().loginUser
        // The login user is checked against every kicked member. For example, kicking users a and
        // b while logged in as b triggers the deletion.
        if (!groupID.isNullOrEmpty() && memberList?.any { it.userID == loginUser } == true) {
            // A group's conversation ID is "group_" followed by the group ID, for example
            // group_123.
            val conversationID = String.format("group_%s", groupID)

            V2TIMManager.getConversationManager().deleteConversation(
                conversationID,
                GroupKickDeleteCallback(successCallback, groupID)
            )
        }
    }

    override fun onMemberLeave(groupID: String?, member: V2TIMGroupMemberInfo?) {
        //离开
        if (!groupID.isNullOrEmpty() && member?.userID == V2TIMManager.getInstance().loginUser) {
            val conversationID = String.format("group_%s", groupID)

            V2TIMManager.getConversationManager().deleteConversation(
                conversationID,
                GroupLeaveDeleteCallback(successCallback, groupID)
            )
        }
    }
}
