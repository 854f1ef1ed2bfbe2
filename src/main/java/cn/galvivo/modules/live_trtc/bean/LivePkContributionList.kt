/*
 * Wraps a nullable ranking list, null by default; toString returns its JsonUtil serialization.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LivePkContributionList(
    var ranking_list: List<LivePkContributionModel>?=null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
