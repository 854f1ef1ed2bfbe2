/*
 * Holds an optional host flag, room id and Flutter flag for a guard recharge dialog; toString
 * emits JsonUtil output.
 */
package cn.galvivo.modules.live_trtc.event

import json.JsonUtil

class EventOpenLiveGuardRechargeDialog(
        var isHost: Boolean? = null,
        var roomId: String? = null,
        var isFlutter: Boolean? = null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
