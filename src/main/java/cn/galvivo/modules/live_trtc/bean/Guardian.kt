/*
 * Data class with a nested LiveUserInfo; every field is nullable and defaulted, so an empty
 * instance is valid.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * 我的守护者
 */
data class Guardian(
    var contrs: String? = "",
    var days: Int? = null,
    var online: Int? = null,
    var rich_icon: String? = null,
    var guardian_icon: String? = null,
    var user_id: Int? = null,
    var user_info: LiveUserInfo? = null,
){
    /**
     * equals and hashCode still cover all seven properties.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
