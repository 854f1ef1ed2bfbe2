/*
 * Adapts the SDK's delete-conversation result to two string callbacks. On success the caller gets
 * a fixed message; on failure it gets the SDK's reason, or, when the reason is empty, a fixed text
 * with the error code appended.
 */
package cn.galvivo.conversation.repository

import cn.galvivo.util.LogUtil
import cn.galvivo.util.ValidationUtils
import com.tencent.imsdk.v2.V2TIMCallback

class DeleteConversationCallback(
    private val successCallback: (String) -> Unit,
    private val errorCallBack: (String) -> Unit
) : V2TIMCallback {

    override fun onSuccess() {
        successCallback.invoke("删除成功")
    }

    override fun onError(code: Int, reason: String?) {
        if (ValidationUtils.isStringNotEmpty(reason)) {
            errorCallBack.invoke(reason!!)
        } else {
            errorCallBack.invoke("删除失败==$code")
        }
        // Every failure is logged after the error callback, with the raw code and reason.
        LogUtil.log("MyConversationManager", "deleteCon==$code==reason==$reason")
    }
}
