/*
 * Pairs a rank and value with a LiveUserInfo; all fields default to null, and toString uses
 * JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LivePkHostUserFollow(
        var rank: Int? = null,
        var value: Int? = null,
        var user: LiveUserInfo? = null
) {
        override fun toString(): String {
                return JsonUtil.fromObjectToString(this)
        }
}
