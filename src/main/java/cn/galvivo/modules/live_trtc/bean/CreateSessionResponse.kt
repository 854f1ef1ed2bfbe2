/*
 * Holds only the server_session string, which is required and non-null; toString delegates to
 * JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class CreateSessionResponse(
    var server_session: String,
) {
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
