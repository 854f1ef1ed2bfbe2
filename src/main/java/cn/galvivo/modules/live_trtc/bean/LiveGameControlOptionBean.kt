/*
 * Game-page switch data; show_gift_tips defaults to 0 and gift_tips_url to an empty, nullable
 * string.
 */
package cn.galvivo.modules.live_trtc.bean

import androidx.annotation.Keep
import json.JsonUtil

/**
 * 游戏页面开关控制
 */
@Keep
data class LiveGameControlOptionBean(
  var show_gift_tips: Int = 0,
  var gift_tips_url: String? = ""
) {
	override fun toString(): String = JsonUtil.fromObjectToString(this)
}
