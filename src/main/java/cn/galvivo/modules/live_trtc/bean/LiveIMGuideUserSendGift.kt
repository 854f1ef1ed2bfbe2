/*
 * Pairs a nullable text with a nullable list of LiveIMGuideUserSendGiftBean entries; toString
 * delegates to JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveIMGuideUserSendGift(
    var text_toast: String? = null,
    var gifts: List<LiveIMGuideUserSendGiftBean>? = null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
