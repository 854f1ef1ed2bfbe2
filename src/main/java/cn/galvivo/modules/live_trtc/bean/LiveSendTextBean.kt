/*
 * Wraps one cloud_game_joined flag, false by default, whose toString returns JSON text.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveSendTextBean(
    var cloud_game_joined: Boolean = false
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
