/*
 * Pairs the remaining days, kept as a nullable String, with the user's LiveUserInfo. Both default
 * to null.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * 守护关系
 */
data class GetGuardListResponseMyInfo(var left_days: String? = null, var user_info: LiveUserInfo? = null) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
