/*
 * Callback contract for receiving loaded conversations, updated conversations and unread-count
 * changes.
 */
package cn.galvivo.conversation

import cn.galvivo.modules.im.model.bean.Conversation

interface ConversationListener {

    fun onConversationsLoaded(conversations: List<Conversation>)

    fun onUnreadCountChanged(unreadCount: Long)

    fun onConversationsUpdated(conversations: List<Conversation>)
}
