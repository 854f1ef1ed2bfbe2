/*
 * Describes a member badge by background icon, level and name, each nullable and null by default.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveV650FansViewerMemberBadgeInfoBean(

        var bg_icon: String? = null,

        var level: Int? = null,

        var name: String? = null

) {
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
