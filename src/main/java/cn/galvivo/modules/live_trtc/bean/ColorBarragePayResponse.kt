/*
 * Carries the result of a colored-barrage payment: status, barrage list, diamond count, wealth
 * progress, room heat and an optional dialog.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * Every constructor parameter has a default, so it can be built with no arguments; only
 * cloud_game_joined is non-nullable, and it defaults to false.
 */
data class ColorBarragePayResponse(
    var status: Int? = 0,
    var barrage_list: MutableList<LiveColorBarrage>? = null,
    var diamond_count: String? = null,
    var ts: Long? = 0L,
    var wealth_level_icon: String? = null,
    var wealth_level_icon_url: String? = null,
    var wealth_progress: Float? = 0f,
    var wealth_upgrade_text: String? = null,
    var heat: String? = null,
    var heat_level: String? = null,
    var heat_percent: String? = null,
    var cloud_game_joined: Boolean = false,
    var dialog: LiveDialogBean? = null
) {
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
