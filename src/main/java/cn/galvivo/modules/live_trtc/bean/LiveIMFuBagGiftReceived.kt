/*
 * Holds four nullable strings and a nullable Long, all null by default, so no arguments are
 * required; toString delegates to JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveIMFuBagGiftReceived(
    var text: String? = null,
    var gift_icon: String? = null,
    var gift_icon_url: String? = null,
    var ts: Long? = null,
    var gift_id: String? = null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
