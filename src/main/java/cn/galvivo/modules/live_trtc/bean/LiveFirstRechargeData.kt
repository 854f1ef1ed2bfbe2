/*
 * Groups LiveFirstRechargeGood entries with an untyped route map; every field may be null.
 */
package cn.galvivo.modules.live_trtc.bean

import androidx.annotation.Keep
import json.JsonUtil

@Keep
data class LiveFirstRechargeData(
  var ret: List<LiveFirstRechargeGood>? = null,
  var route: Map<*, *>? = null
) {
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
