/*
 * Mutable holder of a live user's profile, badge and ranking fields. Every field is nullable or
 * defaulted, so an instance can be built empty and filled in later. toString serializes it through
 * JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * 直播用户信息
 */
data class LiveUserInfo(
    var id: String? = null,
    var name: String? = null,
    var icon: String? = null,
    var icon_url: String? = null,
    var vip: Int? = null,
    var pendant_path: String? = null,
    var pendant_url: String? = null,
    var user_name_color: String? = null,
    var tag: Int = 0,
    var tags: List<String>? = null,
    var score: String? = null,
    var role: Int? = null,
    var location: String? = null,
    var age_zone: Int? = null,
    var crown: Int? = null,
    var gender: String? = null,
    var signature: String? = null,
    var wealth_level_icon_live: String? = null,
    var diamond_contrib: String? = null,
    var tag_icon_url_list: List<String>? = null,
    var guard_icon_path: String? = null
) {
    /**
     * Overridden so logs show JSON text rather than the data class's default field listing.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
