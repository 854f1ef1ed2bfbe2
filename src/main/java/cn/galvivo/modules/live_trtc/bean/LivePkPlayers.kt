/*
 * Holds nullable lists of regular and recommended players, with toString rendering JSON through
 * JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LivePkPlayers(
    var players: List<LivePkPlayersBean>? = null,
    var recommend_players: List<LivePkPlayersBean>? = null,
) {

    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
