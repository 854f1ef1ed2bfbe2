package cn.galvivo.conversation.bean

/**
 * 通用会话内容参数
 */
data class NoticeBean(var icon: String? = null, var icon_route: MutableMap<*, *>? = null, var item: ItemRouteBean? = null,
                      var time: String? = null, var title: String? = null, var timestamp: Long = 0L,
                      val read: Int = 0) {

}
