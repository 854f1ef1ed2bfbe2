/*
 * One purchasable first-recharge item: goods_id and price default to 0, prize_list to null.
 */
package cn.galvivo.modules.live_trtc.bean

import androidx.annotation.Keep
import json.JsonUtil

@Keep
data class LiveFirstRechargeGood(
  var goods_id: Int = 0,
  var price: Int = 0,
  var prize_list: List<LiveFirstRechargeGoodDetail>? = null
) {

	override fun toString(): String = JsonUtil.fromObjectToString(this)
}
