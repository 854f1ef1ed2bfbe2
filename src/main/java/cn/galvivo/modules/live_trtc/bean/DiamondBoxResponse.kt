/*
 * Every field defaults to null, so an instance can be built with no arguments and readers must
 * null-check.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class DiamondBoxResponse(
    var error_msg: String? = null,
    var diamond_count: String? = null,
    var msg: String? = null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
