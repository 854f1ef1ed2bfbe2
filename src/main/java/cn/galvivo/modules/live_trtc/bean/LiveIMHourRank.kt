/*
 * Data class for an hourly rank message, pairing a list of LiveSystemMsgBeanItem entries with
 * text, image URLs, room_id and a loosely typed route map.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveIMHourRank(
    var list: List<LiveSystemMsgBeanItem>? = null,
    var text: String? = null,
    var bg_img_url: String? = null,
    var head_pendant: String? = null,
    var head_icon: String? = null,
    var slider_icon_url: String? = null,
    var ts: Long? = 0L,
    var i: Double? = 0.0,
    var room_id: String? = null,
    var route: Map<*, *>? = null
) {
    /**
     * Overrides the generated data-class form, returning the string JsonUtil builds from this
     * object.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
