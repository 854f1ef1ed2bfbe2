/*
 * Carries one list entry's display text, colours, icon and jump settings. Every field is nullable,
 * and the numeric fields default to 0 rather than null.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * h5_route accepts a map of any key and value types, so nothing here checks its contents.
 */
data class LiveAnimalListItemBean(
    /**
     * 活动id
     */
    var act_id: Int? = 0,
    /**
     * 1为首页跳转，2为活动页跳转
     */
    var action: Int? = 0,
    /**
     * 副标题
     */
    var desText: String? = null,
    var desTextColor: String?=null,
    var desTextBgColor: String?=null,
    var h5_url: String? = null,

    var h5_route: Map<*, *>?=null,

    /**
     * 活动Id 对应的Icon
     */
    var icon_url: String? = null,

    var progress: Int? = 0
) {
    /**
     * toString returns JsonUtil's serialization of this object.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
