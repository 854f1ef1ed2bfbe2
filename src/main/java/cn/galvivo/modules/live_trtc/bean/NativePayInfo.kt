/*
 * Holds a native-payment item's goods id, name and price, all strings defaulting to empty, and
 * prints as JSON via JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * 原生支付信息
 */
data class NativePayInfo (
    var goods_id: String = "",
    var goods_name: String = "",
    var price: String = ""
) {
    override fun toString(): String {
        return JsonUtil.toJson(this)
    }
}
