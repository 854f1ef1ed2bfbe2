/*
 * Describes one draw gift entry by its icon and name.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveGiftDrawConfigItemBean(
    var icon: String? = "",
    var name: String? = ""
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
