/*
 * Describes one privilege by icon, name, integer state and level, each nullable and null by
 * default.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveV650FansViewerPrivilegeBean(

        var icon: String? = null,

        var name: String? = null,

        var state: Int? = null,

        var level: Int? = null

) {
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
