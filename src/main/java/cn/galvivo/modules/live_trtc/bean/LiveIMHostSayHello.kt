/*
 * Holds five nullable strings, each null by default, so the class can be built with no arguments;
 * toString delegates to JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveIMHostSayHello(
    var anchor_name: String? = null,
    var anchor_icon: String? = null,
    var bullet_text: String? = null,
    var joined_user_name: String? = null,
    var joined_text: String? = null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
