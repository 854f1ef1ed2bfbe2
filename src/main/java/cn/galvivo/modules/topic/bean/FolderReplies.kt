/*
 * Serializable holder for folded replies, a title and a description link, all nullable.
 */
package cn.galvivo.modules.topic.bean

import java.io.Serializable

/**
 * 更多回复列表
 */
data class FolderReplies(
        var replies: List<ReplyComment>? = null,
        var title: String? = null,
        var desc_url: String? = null
) : Serializable {
    override fun toString(): String {
        // A null title prints as 'null' within quotes.
        return "FolderReplies(replies=$replies, title='$title', desc_url='$desc_url')"
    }
}
