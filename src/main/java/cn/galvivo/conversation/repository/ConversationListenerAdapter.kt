/*
 * Forwards IM SDK conversation events to the app's ConversationListener. Changed and newly created
 * conversations are filtered, wrapped as NomalConversation with a converted last message, and
 * delivered through onConversationsLoaded and onConversationsUpdated respectively. Total unread
 * count changes pass straight through as a Long. Events reach the app only after
 * MyConversationManager registers this adapter with the SDK.
 */
package cn.galvivo.conversation.repository

import app.im.chat.MessageFactory
import cn.galvivo.conversation.ConversationListener
import cn.galvivo.modules.im.model.msessage.NomalConversation
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListener

// 内部适配器类
class ConversationListenerAdapter(
    private val listener: ConversationListener
) : V2TIMConversationListener() {

    override fun onConversationChanged(conversationList: List<V2TIMConversation>?) {
        // A null or empty batch triggers no callback. A non-empty batch whose entries are all
        // filtered out still calls onConversationsLoaded, with an empty list.
        if (!conversationList.isNullOrEmpty()) {
            val list = ArrayList<NomalConversation>()
            // Keeps type 1 conversations plus any conversation whose group type equals meeting
            // ignoring case, whatever its type. For example, [type 1, "Meeting", "public"]
            // delivers two.
            conversationList?.filter { v2TIMConversation ->
                // 个人对话或特定类型的群组对话
                v2TIMConversation.type == 1 ||
                        ("meeting".equals(v2TIMConversation.groupType, ignoreCase = true))
            }?.forEach { v2TIMConversation ->
                val nomalConversation = NomalConversation(v2TIMConversation).apply {
                    setLastMessage(MessageFactory.createMessage(v2TIMConversation.lastMessage))
                }
                list.add(nomalConversation)
            }
            listener.onConversationsLoaded(list)
        }
    }

    override fun onNewConversation(conversationList: List<V2TIMConversation>?) {
        if (!conversationList.isNullOrEmpty()) {
            val list = ArrayList<NomalConversation>()
            // Same filter and wrapping as onConversationChanged, but the result goes to
            // onConversationsUpdated.
            conversationList?.filter { v2TIMConversation ->
                // 个人对话或特定类型的群组对话
                v2TIMConversation.type == 1 ||
                        "meeting".equals(v2TIMConversation.groupType, ignoreCase = true)
            }?.forEach { v2TIMConversation ->
                val nomalConversation = NomalConversation(v2TIMConversation).apply {
                    setLastMessage(MessageFactory.createMessage(v2TIMConversation.lastMessage))
                }
                list.add(nomalConversation)
            }
            listener.onConversationsUpdated(list)
        }
    }

    override fun onTotalUnreadMessageCountChanged(totalUnreadCount: Long) {
        listener.onUnreadCountChanged(totalUnreadCount)
    }
}
