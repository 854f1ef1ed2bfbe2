/*
 * Reduces a one-message history query to its first message, reporting a fixed failure text when
 * the list is null or empty.
 */
package cn.galvivo.modules.im.ui.activity

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import app.util2.StringUtils

class FirstMessageCallback(
    private val successCallback: (m: V2TIMMessage) -> Unit,
    private val errorCallback: (e: String) -> Unit
) : V2TIMValueCallback<List<V2TIMMessage>> {
    override fun onError(code: Int, desc: String?) {
        // A null or empty description is swallowed, leaving the caller with no callback at all.
        if (StringUtils.isNotEmpty(desc)) {
            errorCallback(desc!!)
        }
    }

    override fun onSuccess(messageList: List<V2TIMMessage>?) {
        if (!messageList.isNullOrEmpty()) {
            val v2TIMMessage =  messageList[0]
            successCallback(v2TIMMessage)
        } else {
            errorCallback("获取失败")
        }
    }
}
