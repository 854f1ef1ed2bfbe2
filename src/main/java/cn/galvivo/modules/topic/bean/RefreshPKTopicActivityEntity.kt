package cn.galvivo.modules.topic.bean

/**
 *刷新PK个人每日PK活动
 */

data class RefreshPKTopicActivityEntity(
    var index: Int=0
)
