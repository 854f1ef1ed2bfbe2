/*
 * A single prize of a first-recharge tier; unlike LiveFirstRechargeGoodDetail it also carries a
 * type string.
 */
package cn.galvivo.modules.live_trtc.bean

import androidx.annotation.Keep
import json.JsonUtil

/**
 * 单个商品
 */
@Keep
data class LiveFirstRechargeGoodInfo(
  var amount: String? = null,
  var icon: String? = null,
  var type: String? = null,
  var text: String? = null
) {
	override fun toString(): String = JsonUtil.fromObjectToString(this)
}
