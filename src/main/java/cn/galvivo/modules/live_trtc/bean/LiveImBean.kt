/*
 * Wraps a mutable, nullable list of users to show, and prints itself as JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveImBean(
        var show_users: MutableList<String>? = null

) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)

    }
}
