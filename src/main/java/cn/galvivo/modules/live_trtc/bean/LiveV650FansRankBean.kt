/*
 * Wraps the rank entries; list is null, not empty, when nothing is set.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveV650FansRankBean(
    var list:List<LiveV650FansRankDataBean>? = null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
