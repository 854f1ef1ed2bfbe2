/*
 * Holds a nullable id and token, but token has no default, so callers must pass it.
 */
package cn.galvivo.modules.live_trtc.event

import json.JsonUtil

class EventOpenLiveModelViewDialogToKtv(
        var id: Int? = null,
        var token: String?
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
