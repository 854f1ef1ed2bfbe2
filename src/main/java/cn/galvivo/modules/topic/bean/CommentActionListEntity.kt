package cn.galvivo.modules.topic.bean

/**
 * 评论action 类型
 */
data class CommentActionListEntity(
        var action_list: List<ActionItem>? = null
)
