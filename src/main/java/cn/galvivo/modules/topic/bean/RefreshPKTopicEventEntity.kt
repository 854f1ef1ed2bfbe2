package cn.galvivo.modules.topic.bean

/**
 * 刷新当前话题详情信息
 */
data class RefreshPKTopicEventEntity(
    var tabIndex:Int=0
)
