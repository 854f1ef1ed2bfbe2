/*
 * One prize row inside LiveFirstRechargeGood.prize_list; amount, icon and text are all nullable
 * strings.
 */
package cn.galvivo.modules.live_trtc.bean

import androidx.annotation.Keep
import json.JsonUtil

@Keep
data class LiveFirstRechargeGoodDetail(
  var amount: String? = null,
  var icon: String? = null,
  var text: String? = null
) {

	override fun toString(): String = JsonUtil.fromObjectToString(this)
}
