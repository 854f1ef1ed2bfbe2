/*
 * Turns one page of the SDK's conversation list into app Conversation objects for a suspended
 * caller. onSuccess keeps only conversations of type 1, or of type 2 whose group type is meeting.
 * It wraps each kept conversation in a NomalConversation with its converted last message and
 * resumes the continuation. onError resumes with an IllegalStateException carrying desc or a fixed
 * text.
 */
package cn.galvivo.conversation.repository

import app.im.chat.MessageFactory
import cn.galvivo.modules.im.model.bean.Conversation
import cn.galvivo.modules.im.model.msessage.NomalConversation
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ConversationListCallback(
    private val continuation: Continuation<List<Conversation>>
) : V2TIMValueCallback<V2TIMConversationResult> {

    override fun onSuccess(conversationResult: V2TIMConversationResult?) {
        val conversationList = ArrayList<Conversation>()
        val list = conversationResult?.conversationList
        // A null result or an empty page skips the filter and resumes with an empty list.
        if (!list.isNullOrEmpty()) {
            // For example, a page of [type 1, type 2 "Meeting", type 2 "Public"] yields two
            // entries, because the group-type match ignores case.
            conversationResult?.conversationList
                ?.filter { v2TIMConversation ->
                    // 个人对话或 meeting 类型的群组对话
                    v2TIMConversation.type == 1 ||
                            (v2TIMConversation.type == 2 && "meeting".equals(
                                v2TIMConversation.groupType,
                                ignoreCase = true
                            ))
                }
                ?.forEach { v2TIMConversation ->
                    val nomalConversation = NomalConversation(v2TIMConversation).apply {
                        // The last message is converted only when the SDK conversation has one;
                        // otherwise setLastMessage is not called.
                        if (v2TIMConversation.lastMessage != null) {
                            setLastMessage(MessageFactory.createMessage(v2TIMConversation.lastMessage))
                        }
                    }
                    conversationList.add(nomalConversation)
                }
        }
        continuation.resume(conversationList)
    }

    override fun onError(code: Int, desc: String?) {
        continuation.resumeWithException(
            IllegalStateException(desc ?: "获取数据失败")
        )
    }
}
