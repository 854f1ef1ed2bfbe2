/*
 * Pairs a nullable image_name with content, and toString serializes both as JSON via JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveSendLikeV630(
    var image_name: String? = null,
    var content: String? = null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
