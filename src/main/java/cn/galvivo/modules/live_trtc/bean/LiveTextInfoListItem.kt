/*
 * Describes a text item's content, color, kind, font and style, printed as JSON by toString.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveTextInfoListItem(
        var content: String? = null,
        var color: String? = null,
        var kind: String? = null,
        var font: Int? = 0,
        var style: Int? = 0
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
