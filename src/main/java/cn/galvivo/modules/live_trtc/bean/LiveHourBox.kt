/*
 * Mutable data holder for a box entry; box_ts defaults to 0, rp_kind to 1 and all other fields to
 * null.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveHourBox(var box_id: String? = null, var box_icon: String? = null, var box_ts: Long? = 0L, var kind: String? = null, var user: LiveUserInfo? = null, var rp_kind: Int = 1) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
