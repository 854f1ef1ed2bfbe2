/*
 * One first-recharge tier: title, desc, goods_id, price and its LiveFirstRechargeGoodInfo prizes,
 * with receive_status and consume_recharge as state defaulting to 0 and false.
 */
package cn.galvivo.modules.live_trtc.bean

import androidx.annotation.Keep
import json.JsonUtil

/**
 * 每一档首充的内容
 */
@Keep
data class LiveFirstRechargeLevelBean(
  var title: String = "",
  var desc: String  = "",
  var goods_id: Int = 0,
  var task_id: Float? = 0.0f,
  var price: Int = 0,
  var prize_list: List<LiveFirstRechargeGoodInfo>? = null,
  var receive_status: Int = 0,
  var consume_recharge: Boolean = false
) {
	override fun toString(): String = JsonUtil.fromObjectToString(this)
}
