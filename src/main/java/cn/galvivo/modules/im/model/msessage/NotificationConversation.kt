/*
 * A conversation entry for notices that has no avatar or summary of its own. Its time comes from
 * the attached NoticeBean's timestamp, and its unread count comes from the mutable unreadCount
 * field. setLastMessage writes the notice item's content into a view, and the other view setters
 * do nothing.
 */
package cn.galvivo.modules.im.model.msessage

import android.text.SpannableStringBuilder
import android.widget.TextView

import cn.galvivo.conversation.bean.NoticeBean
import cn.galvivo.modules.im.model.bean.Conversation

class NotificationConversation : Conversation() {
    override fun getAvatar(): Int {
        return 0
    }

    override fun getLastMessageSummary(): SpannableStringBuilder {
        return SpannableStringBuilder("")
    }

    /**
     * Falls back to 0 when no notice is attached.
     */
    override fun getLastMessageTime(): Long =
            noticeConversation?.timestamp ?: 0

    override fun getUnreadNum(): Long = unreadCount

    override fun setUnreadText(view: TextView?, conversation: Conversation, map: MutableMap<String, String>) {

    }

    override fun setLastMessageSummary(view: TextView?) {

    }

    override fun setRevokeMessage(view: TextView?) {

    }

    override fun readAllMessage() {

    }

    override fun setLastMessage(textView: TextView) {
        textView.text = noticeConversation?.item?.content ?: ""
    }

    var unreadCount = 0L
    var noticeConversation: NoticeBean? = null
    // The notice icon's route, set by MyConversationManager
    var route: MutableMap<*, *>? = null
}
