/*
 * Wraps a nullable list of live-history entries; toString renders it as JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveCertificationAnchorTaskDetail(
        var list: List<LiveCertificationAnchorLiveHistory>? = null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
