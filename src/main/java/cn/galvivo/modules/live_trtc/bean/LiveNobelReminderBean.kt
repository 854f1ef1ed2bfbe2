/*
 * Holds an ad image and an untyped route map, both null by default, rendered as JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveNobelReminderBean(
    //广告图片
    var img: String? = null,
    //跳转路由
    var route: Map<*, *>? = null,
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
