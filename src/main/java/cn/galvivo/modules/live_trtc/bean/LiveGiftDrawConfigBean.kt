/*
 * Carries draw gift entries and a draw_svga string; toString prints it as JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveGiftDrawConfigBean(
    var draw_gifs: List<LiveGiftDrawConfigItemBean>? = null,
    var draw_svga: String? = ""
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
