/*
 * Holds a user id, title texts and a gift list; only gifts may be null, and the rest default to 0
 * or empty strings.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LivePkInfoResultJokeData(
        var user_id: Int = 0,
        var title_icon: String = "",
        var title_text: String = "",
        var desc_text: String = "",
        var gifts: List<LivePkInfoResultJokeDataGift>? = null
) {
        override fun toString(): String {
                return JsonUtil.fromObjectToString(this)
        }
}
