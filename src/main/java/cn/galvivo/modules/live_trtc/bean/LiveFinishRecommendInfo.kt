/*
 * Wraps an optional list of LiveFinishRecommendInfoItem entries, where a null list stays distinct
 * from an empty one.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveFinishRecommendInfo(
        var recommend_items: List<LiveFinishRecommendInfoItem>? = null
) {
    // Serialized as JSON
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)

    }
}
