/*
 * Describes one PK item: two nullable LiveUserInfo sides, a nullable host_win integer and a pk_id
 * string.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * 详细的记录 item model
 */
data class LivePkWinListModel(
    var user_a: LiveUserInfo? = null,
    var user_b: LiveUserInfo? = null,
    var host_win: Int? = null,
    var pk_id: String? = null
) {
    /**
     * Same JSON printing as the other beans.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
