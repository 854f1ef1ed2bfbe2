/*
 * Holds nullable strings and nullable Int id and prices, plus discount and select flags that are
 * non-null and default to false.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveIMGuideUserSendGiftBean(
  var token: String? = null,
  var gift_id: Int? = null,
  var gift_name: String? = null,
  var gift_icon_url: String? = null,
  var old_price: Int? = null,
  var final_price: Int? = null,
  var discount: Boolean = false,
  var select: Boolean = false
) {
  /**
   * Text comes from JsonUtil, not the data-class format.
   */
  override fun toString(): String {
    return JsonUtil.fromObjectToString(this)
  }
}
