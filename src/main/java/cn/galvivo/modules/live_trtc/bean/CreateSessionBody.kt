/*
 * Pairs a client session with an anchor, room and cloud game code; every field is required and
 * non-null.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class CreateSessionBody(
    var anchor_id: String,
    var room_id: Int,
    var client_session: String,
    var cloud_game_code: String
) {
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
