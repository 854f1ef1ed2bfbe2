/*
 * Holds a have_task integer that defaults to 0, rendered as JSON by toString.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveUpdateJalmeTroStatePoint(
        var have_task: Int = 0
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
