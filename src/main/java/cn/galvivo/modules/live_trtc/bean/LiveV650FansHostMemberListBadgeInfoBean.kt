/*
 * Badge for a listed member: background icon, level and name, each nullable, defaulting null.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveV650FansHostMemberListBadgeInfoBean(
    var bg_icon: String? = null,
    var level: Int? = null,
    var name: String? = null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
