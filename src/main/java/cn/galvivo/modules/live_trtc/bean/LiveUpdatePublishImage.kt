/*
 * Carries a marked count, optional bitrate settings and cover toast text, which toString renders
 * as JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveUpdatePublishImage(
    var marked_count: Int = 0,
    var live_bitrate: LiveParamBitRate? = null,
    var cover_toast: String? = null,
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
