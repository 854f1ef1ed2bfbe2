/*
 * Holds an optional icon and name, both null by default, printed via JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class Privilege(
    var icon: String? = null,
    var name: String? = null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
