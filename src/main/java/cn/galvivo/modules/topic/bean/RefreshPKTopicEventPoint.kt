package cn.galvivo.modules.topic.bean

/**
 * 刷新PK话题单侧是否选中
 */

data class RefreshPKTopicEventPoint(
        var isSupport: Int=-1
)
