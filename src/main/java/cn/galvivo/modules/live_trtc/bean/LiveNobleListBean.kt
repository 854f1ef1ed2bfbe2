/*
 * Pairs the user's own noble info with the noble list and help-page route; toString renders JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveNobleListBean(
    var my_noble_info: MyNobleInfo = MyNobleInfo(),
    var noble_list: List<NobleBean> = listOf(),
    //什么是贵族 跳转
    var h5_help_route: Map<*, *>? = null,

    ) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
