/*
 * Wraps a nullable EventOpenLiveRoomGiftListDialogBean as its payload; toString hands the wrapper
 * to JsonUtil.
 */
package cn.galvivo.modules.live_trtc.event

import json.JsonUtil

class EventOpenLiveRoomGiftListDialog(
        var data: EventOpenLiveRoomGiftListDialogBean?
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
