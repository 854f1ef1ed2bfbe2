/*
 * Carries a PK result with a starlight string, a title and optional joke data, and toString is
 * rendered by JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * An unset result_code stays -1, not 0.
 */
data class LivePkInfoResult(
        var result_code: Int = -1,
        var show_view_time: Int = 0,
        var starlight: String? = null,
        var joke_data: LivePkInfoResultJokeData? = null,
        var result_title: String? = null
) {
        override fun toString(): String {
                return JsonUtil.fromObjectToString(this)
        }
}
