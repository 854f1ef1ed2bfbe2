/*
 * Pairs a nullable member list with a nullable total; toString goes through JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveV650FansHostMemberList(
    var member_list: List<LiveV650FansHostMemberListBean>? = null,
    var total: Int? = null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
