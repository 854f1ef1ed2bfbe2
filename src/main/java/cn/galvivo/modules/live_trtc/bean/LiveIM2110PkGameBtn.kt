/*
 * Holds three nullable strings, each null by default.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveIM2110PkGameBtn(
    var bg_icon: String? = null,
    var text: String? = null,
    var type: String? = null
) {
    /**
     * Replaces the data-class default text with JsonUtil output.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
