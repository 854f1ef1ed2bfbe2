/*
 * PK fail animation message whose pk_id, svga_url, ts and anchor_id all have non-null defaults;
 * toString returns JsonUtil's string.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveIMPkFailAnimation(
    var pk_id: Int = 0,
    var svga_url: String = "",
    var ts: Long = 0L,
    var anchor_id: Int = 0
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
