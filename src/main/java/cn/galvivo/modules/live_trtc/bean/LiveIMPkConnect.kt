/*
 * PK connect message with an action code (default -1), pk_type, pk_id and an optional
 * LiveUserInfo; toString returns JsonUtil's string.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveIMPkConnect(
    var action: Int = -1,
    var pk_type: Int = 1,
    var pk_id: Int = 0,
    var user_info: LiveUserInfo? = null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
