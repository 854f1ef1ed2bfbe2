/*
 * Wraps a single nullable content string, and toString returns its JsonUtil JSON form.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveSendTextV630(
        var content: String? = null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
