/*
 * Describes one entry of LiveFinishRecommendInfo: text fields, a logo with width and height
 * defaulting to 0, an optional LiveUserInfo and an untyped route map, all emitted as JSON by
 * toString.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveFinishRecommendInfoItem(
        var desc_image_url: String? = null,
        var desc_text: String? = null,
        var num: Int = 0,
        var logo_height: Int = 0,
        var title: String? = null,
        var logo_url: String? = null,
        var logo_width: Int = 0,
        var route: Map<*, *>? = null,
        var user: LiveUserInfo? = null

) {
    // Serialized as JSON
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)

    }

}
