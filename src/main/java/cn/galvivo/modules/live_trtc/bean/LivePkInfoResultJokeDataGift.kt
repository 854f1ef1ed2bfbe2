/*
 * Holds a gift's id, name and icon, with toString rendering it as JSON through JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LivePkInfoResultJokeDataGift(
    var id: Int = 0,
    var name: String = "",
    var icon: String = ""
) {
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
