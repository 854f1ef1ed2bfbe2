/*
 * Request values for a red bag: total, num and delta default to 0, while kind is nullable and
 * defaults to 1.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveRedBagCreateRequest(
        var total: Int = 0,
        var num: Int = 0,
        var kind: Int? = 1,
        var delta: Int = 0) {
        override fun toString(): String {
                return JsonUtil.fromObjectToString(this)
        }
}
