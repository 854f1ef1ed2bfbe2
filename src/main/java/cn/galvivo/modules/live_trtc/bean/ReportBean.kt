/*
 * Holds an optional report reason and text, both null by default.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class ReportBean(
    var reason: String? = null,
    var text: String? = null,
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
