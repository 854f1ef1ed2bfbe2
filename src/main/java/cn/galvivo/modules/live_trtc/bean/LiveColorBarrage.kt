/*
 * Describes one barrage color option by id and title, with availability defaulting to false and
 * toString giving JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * Barrage Color
 */
data class LiveColorBarrage(var barrage_id: String? = null, var title: String? = null, var available: Boolean? = false) {
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
