/*
 * Bridges the IM SDK's fetch-conversations-by-ID callback into a suspended coroutine. onSuccess
 * wraps each non-null SDK conversation in a NomalConversation, attaching its converted last
 * message when one exists, and resumes with that list. onError resumes with an
 * IllegalStateException instead.
 */
package cn.galvivo.conversation.repository

import app.im.chat.MessageFactory
import cn.galvivo.modules.im.model.bean.Conversation
import cn.galvivo.modules.im.model.msessage.NomalConversation
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ConversationListByIdsCallback(
    private val continuation: Continuation<List<Conversation>>
) : V2TIMValueCallback<List<V2TIMConversation>> {

    override fun onSuccess(conversationList: List<V2TIMConversation>?) {
        val tIMConversations = ArrayList<Conversation>()
        // A null list resumes with an empty list, and null entries are skipped, so the result can
        // be shorter than the requested ID list.
        conversationList?.forEach { v2TIMConversation ->
            v2TIMConversation?.let {
                val nomalConversation = NomalConversation(it).apply {
                    if (it.lastMessage != null) {
                        setLastMessage(MessageFactory.createMessage(it.lastMessage))
                    }
                }
                tIMConversations.add(nomalConversation)
            }
        }
        continuation.resume(tIMConversations)
    }

    override fun onError(code: Int, desc: String?) {
        // desc is used when present; the fixed fallback text applies only when desc is null, and
        // the numeric code is not kept.
        continuation.resumeWithException(
            IllegalStateException(desc ?: "获取数据失败")
        )
    }
}
