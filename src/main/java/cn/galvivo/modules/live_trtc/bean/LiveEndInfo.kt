/*
 * Holds a flat set of mutable properties: nullable strings, non-null strings that default to
 * empty, Int counts that default to 0, and an untyped detail_route map; toString hands the whole
 * object to JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor, so an
 * instance can be built empty and filled in later.
 */
data class LiveEndInfo(
        var experience_desc: String? = null,
        var duration: String? = null,
        var gift: String? = null,
        var follower: String? = null,
        var share: String? = null,
        var detail_route: Map<*, *>? = null,
        var duration_str: String? = null,
        var experience_text: String = "",
        var live_coins: String = "",
        var live_diamonds: String = "",
        var luck_coins: String = "",
        var luck_diamonds: String = "",
        var member_count: Int = 0,
        var new_fans_count: Int = 0,
        var new_follower_count: Int = 0,
        var new_guardian_count: Int = 0,
        var share_count: Int = 0,
        var total_coins: String = "",
        var turntable_coins: String = ""
) {
    // Serialized as JSON
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
