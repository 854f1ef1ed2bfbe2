/*
 * Passes the group ID to successCallback once the SDK deletes the conversation of a group the user
 * was kicked from; failures are only logged.
 */
package cn.galvivo.conversation.repository

import cn.galvivo.util.LogUtil
import com.tencent.imsdk.v2.V2TIMCallback

class GroupKickDeleteCallback(
    private val successCallback: (String) -> Unit,
    private val groupId: String
) : V2TIMCallback {

    override fun onSuccess() {
        successCallback.invoke(groupId)
    }

    override fun onError(code: Int, desc: String?) {
        LogUtil.log("MyConversationManager", "delete==$code==reason==$desc")
    }
}
