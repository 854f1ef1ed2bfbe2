/*
 * Holds a guard user's icons, route map, id, name, signature and vip value, all nullable and
 * defaulting to null.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveGuardUserInfo(
    var icon: String? = null,
    var icon_url: String? = null,
    var route:  Map<*,*>? = null,
    var cert_icon_url: String? = null,
    var id: Int? = null,
    var name: String? =
        null,
    var signature: String? = null,
    var vip: Int? = null,
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
