/*
 * Carries a nullable list of chat id strings for top conversations.
 */
package cn.galvivo.modules.im.model.bean

data class TopConversationBean(
    var chat_ids:List<String>?
)
