/*
 * Pairs a nullable card list with the chosen card id, printed as JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveCardSettingData(
    var card_list: List<LiveCardBean>?,
    var card_id: Int = 0
) {
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
