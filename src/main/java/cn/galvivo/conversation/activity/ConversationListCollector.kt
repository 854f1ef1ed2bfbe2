/*
 * Flow collector for conversation-change emissions that merges each list into the activity's
 * conversations and refreshes its adapter. Emissions that arrive before the activity's first load
 * are dropped.
 */
package cn.galvivo.conversation.activity

import cn.galvivo.modules.im.model.bean.Conversation
import kotlinx.coroutines.flow.FlowCollector

class ConversationListCollector(
    private val activity: NotificationConversationActivity,
): FlowCollector<List<Conversation>> {
    override suspend fun emit(value: List<Conversation>) {
        // An empty list means the initial load has not arrived, and mergeConversations would fail
        // inserting at index 1.
        if (activity.conversations.isNotEmpty()) {
            activity.mergeConversations(value)
            activity.contentAdapter.notifyDataSetChanged()
        }
    }
}
