/*
 * Carries the anchor, room, close type and cloud game code, all required and non-null.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class CloseGameBody(
    var anchor_id: String,
    var room_id: Int,
    var close_type: Int,
    var cloud_game_code:String
) {
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
