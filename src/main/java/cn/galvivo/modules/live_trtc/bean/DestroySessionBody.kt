/*
 * Holds the anchor, room and cloud game identifiers. All three are required and non-null at
 * construction.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class DestroySessionBody(
    var anchor_id: String,
    var room_id: Int,
    var cloud_game_code: String
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
