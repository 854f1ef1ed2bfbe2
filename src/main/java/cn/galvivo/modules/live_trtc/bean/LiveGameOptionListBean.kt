/*
 * Holds a list of game option items together with a cloud game code and intro URL.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveGameOptionListBean(
    var list: List<LiveGameOptionItemBean>? = null,
    var cloud_game_code: String? = "",
    var cloud_game_intro_url: String? = ""

) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
