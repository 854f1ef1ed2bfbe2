/*
 * Holds one guard purchase option: its duration, item id, undiscounted and actual prices, discount
 * text, description, and a selection flag that defaults to false.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveGuardLevel(
    var guard_duration: Int? = null,/*守护有效期*/
    var good_id: Int? = null,
    var fake_price: Int? = null, /*未折扣的金额*/
    var real_price: Int? = null,/*实际金额*/
    var discount_text: String? = null,/*优惠信息*/
    var desc: String? = null,/*描述*/
    var select: Boolean = false /*是否选择*/
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
