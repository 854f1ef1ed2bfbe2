/*
 * Carries one control option, an op_type and op_value pair, for an anchor, room and cloud game
 * code.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class ControlOptionBody(
    var anchor_id: String? = "",
    var room_id: Int = 0,
    var cloud_game_code: String? = "",
    var op_type: String? = "",
    var op_value: String? = ""
) {
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
