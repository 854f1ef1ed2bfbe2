/*
 * Passes the SDK's group-info results to successCall only when the list is non-empty. A null or
 * empty result never invokes it, and neither does an error, which is only logged.
 */
package cn.galvivo.conversation.repository

import cn.galvivo.util.LogUtil
import com.tencent.imsdk.v2.V2TIMGroupInfoResult
import com.tencent.imsdk.v2.V2TIMValueCallback

class GroupsInfoCallback(
    private val successCall: (List<V2TIMGroupInfoResult>) -> Unit
) : V2TIMValueCallback<List<V2TIMGroupInfoResult>> {

    override fun onSuccess(groupResultList: List<V2TIMGroupInfoResult>?) {
        if (!groupResultList.isNullOrEmpty()) {
            successCall.invoke(groupResultList)
        }
    }

    override fun onError(code: Int, desc: String?) {
        LogUtil.log("MyConversationManager", "getGroup==$code==reason==$desc")
    }
}
