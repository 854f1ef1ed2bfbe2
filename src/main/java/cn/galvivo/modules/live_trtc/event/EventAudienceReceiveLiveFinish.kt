/*
 * Marker event with no fields, whose toString renders it through JsonUtil.
 */
package cn.galvivo.modules.live_trtc.event

import json.JsonUtil

class EventAudienceReceiveLiveFinish {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
