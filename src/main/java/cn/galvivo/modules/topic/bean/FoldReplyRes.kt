package cn.galvivo.modules.topic.bean

import java.io.Serializable

/**
 * 更多回复列表回应
 */
data class FoldReplyRes(
        var folder_replies: FolderReplies? = null
) : Serializable
