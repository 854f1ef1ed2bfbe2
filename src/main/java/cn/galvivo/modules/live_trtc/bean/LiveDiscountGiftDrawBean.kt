/*
 * Groups discount gift items with a button label, an untyped route map and a kind, and toString
 * serializes the whole group as JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveDiscountGiftDrawBean(var gifts: List<LiveDiscountGiftDrawItemBean>? = null, var button_name: String? = "", var route: Map<*, *>? = null, var kind: String? = "") {
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
