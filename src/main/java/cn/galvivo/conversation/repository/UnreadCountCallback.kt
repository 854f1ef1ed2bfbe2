/*
 * Delivers the SDK's total unread message count to successCallback through dispatchUnreadCount,
 * which is public and invokes the callback directly.
 */
package cn.galvivo.conversation.repository

import com.tencent.imsdk.v2.V2TIMValueCallback

class UnreadCountCallback(
    private val successCallback: (Long) -> Unit
) : V2TIMValueCallback<Long> {

    override fun onSuccess(data: Long) {
        dispatchUnreadCount(data)
    }

    override fun onError(code: Int, desc: String?) {
    }

    fun dispatchUnreadCount(unreadCount: Long) {
        // 调用成功回调
        successCallback.invoke(unreadCount)
    }
}
