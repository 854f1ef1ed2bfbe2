/*
 * Holds a type, an id and a weekly_star_animating flag defaulting to false; toString returns
 * JsonUtil output instead of the data class format.
 */
package cn.galvivo.modules.live_trtc.event

import json.JsonUtil

data class EventOpenLiveRoomGiftListDialogBean(
        var type: String? = null,
        var id: Int? = null,
        var weekly_star_animating: Boolean? = false
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
