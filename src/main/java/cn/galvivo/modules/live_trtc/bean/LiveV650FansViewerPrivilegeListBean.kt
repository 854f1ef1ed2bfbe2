/*
 * Pairs an integer cost with a list of privilege beans, both null by default.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveV650FansViewerPrivilegeListBean(

        var cost: Int? = null,

        var list: List<LiveV650FansViewerPrivilegeBean>? = null

) {
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
