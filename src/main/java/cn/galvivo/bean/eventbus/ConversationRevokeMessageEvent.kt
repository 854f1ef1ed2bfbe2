/*
 * Pairs a conversation ID with a message ID; both are read-only, non-null strings.
 */
package cn.galvivo.bean.eventbus

class ConversationRevokeMessageEvent(val conversationId: String, val msgId: String)
