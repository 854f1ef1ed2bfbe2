/*
 * Holds an icon and info string, both empty by default, printed as JSON by toString.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveRewardsBean(
    var icon: String = "",
    var info: String = ""
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
