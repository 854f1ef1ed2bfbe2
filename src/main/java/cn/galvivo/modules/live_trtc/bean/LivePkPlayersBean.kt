/*
 * Holds one player's nullable duty flag, room id and user info, serialized to JSON by toString.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LivePkPlayersBean(
    var on_duty: Int? = null,
    var room_id: Int? = null,
    var user_info: LiveUserInfo? = null,
) {

    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
