/*
 * Describes a returning-viewer notice. Text fields default to empty, id defaults to zero, and
 * route stays null unless set.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * 老观众归来消息
 */
data class LiveBackUserOnlineRemindBean (

        var img: String = "", //用户头像

        var name: String = "", //用户昵称

        var id: Int = 0, //用户id

        var info: String = "",//文案信息

        var route: Map<*, *>? = null, //路由(跳转配置)

) {
        /**
         * toString is delegated to JsonUtil.
         */
        override fun toString(): String {
                return JsonUtil.fromObjectToString(this)
        }
}
