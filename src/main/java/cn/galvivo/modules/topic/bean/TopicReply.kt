/*
 * A titled group of reply comments, with its count held as a string.
 */
package cn.galvivo.modules.topic.bean

import java.io.Serializable

data class TopicReply(var title: String? = null, var count: String? = null, var replies: List<ReplyComment>? = null) : Serializable
