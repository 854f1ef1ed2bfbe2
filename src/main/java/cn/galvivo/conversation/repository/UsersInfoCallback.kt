/*
 * Hands the SDK's user profiles to successCall only when the list is non-empty. A null or empty
 * result skips the call, and errors are only logged with their code and description.
 */
package cn.galvivo.conversation.repository

import cn.galvivo.util.LogUtil
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback

class UsersInfoCallback(
    private val successCall: (List<V2TIMUserFullInfo>) -> Unit
) : V2TIMValueCallback<List<V2TIMUserFullInfo>> {

    override fun onSuccess(list: List<V2TIMUserFullInfo>?) {
        if (!list.isNullOrEmpty()) {
            successCall.invoke(list)
        }
    }

    override fun onError(code: Int, desc: String?) {
        LogUtil.log("MyConversationManager", "getUser==$code==reason==$desc")
    }
}
