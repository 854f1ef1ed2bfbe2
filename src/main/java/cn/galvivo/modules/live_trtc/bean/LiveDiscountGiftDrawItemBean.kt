/*
 * Models one discounted gift entry whose prices and discount are strings defaulting to empty,
 * while id defaults to zero and isSelected to false.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveDiscountGiftDrawItemBean(var diamonds: String? = "", var discount: String? = "", var icon: String? = "", var id: Int = 0, var info: String? = "", var name: String? = "", var origin_diamonds_cost: String? = "", var isSelected: Boolean = false) {
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
