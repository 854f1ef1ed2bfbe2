/*
 * Holds a member's icon, icon_url, name and id, all nullable and null by default.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveV650FansHostMemberListUserInfoBean(
    var icon: String? = null,
    var icon_url: String? = null,
    var name: String? = null,
    var id: Int? = null,
) {
    /**
     * Swaps the generated data-class format for JsonUtil.fromObjectToString output.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
