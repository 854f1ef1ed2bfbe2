/*
 * First-recharge offer data: LiveFirstRechargeLevelBean tiers plus picture, task_id and an untyped
 * route map.
 */
package cn.galvivo.modules.live_trtc.bean

import androidx.annotation.Keep
import json.JsonUtil

/**
 * 首充数据结构
 */

@Keep
data class LiveFirstRechargeBean(
  var ret: List<LiveFirstRechargeLevelBean>? = null,
  var picture: String? = null,
  var task_id: Float? = 0.0f,
  var route: Map<*, *>? = null
) {
	/**
	 * Renders the object through JsonUtil, not the data-class default.
	 */
	override fun toString(): String = JsonUtil.fromObjectToString(this)
}
