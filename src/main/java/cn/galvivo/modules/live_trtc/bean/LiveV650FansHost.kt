/*
 * Mutable holder for a fans host payload that nests lists of member and task beans; every field
 * can be left at its default, so an empty instance is valid.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveV650FansHost(
    var introduce: Map<*, *>? = null,
    var name: String? = null,
    var desc: String? = null,
    var name_status: Int = 0,
    var user_icon: String? = null,
    var rank: String? = null,
    var member_info: List<LiveV650FansHostMemberBean>? = null,
    var task_info: List<LiveV650FansHostTaskBean>? = null,
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
