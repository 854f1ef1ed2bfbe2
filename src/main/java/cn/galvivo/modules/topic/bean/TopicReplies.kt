/*
 * Groups the pinned replies and the full reply list with two counts. toString leaves out
 * comment_action_flag, but equality still includes it.
 */
package cn.galvivo.modules.topic.bean

import java.io.Serializable

data class TopicReplies(var top_replies: TopicReply? = null, var all_replies: TopicReply? = null,var folder_count:Int? = 0,var comment_action_flag: Int? = 0) : Serializable {
    override fun toString(): String {
        return "TopicReplies(top_replies=$top_replies, all_replies=$all_replies, folder_count=$folder_count)"
    }
}
