/*
 * Flow collector for new-conversation emissions that merges each list into the activity's
 * conversations and refreshes its adapter. Emissions that arrive before the first load are
 * dropped.
 */
package cn.galvivo.conversation.activity

import cn.galvivo.modules.im.model.bean.Conversation
import kotlinx.coroutines.flow.FlowCollector

class ConversationStateCollector(
    private val activity: NotificationConversationActivity,
): FlowCollector<List<Conversation>> {
    override suspend fun emit(value: List<Conversation>) {
        // Skipping while the list is empty keeps mergeConversations from inserting at index 1 of
        // an empty list.
        if (activity.conversations.isNotEmpty()) {
            activity.mergeConversations(value)
            activity.contentAdapter.notifyDataSetChanged()
        }
    }
}
