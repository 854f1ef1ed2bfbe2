/*
 * Holds option items grouped into three nullable lists (other, play, tool), each left null until
 * assigned.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveAnchorOption(
    /**
     * 其他
     */
    var other: List<LiveHostOptionItem>? = null,
    /**
     * 玩法
     */
    var play: List<LiveHostOptionItem>? = null,

    /**
     * 工具
     */
    var tool: List<LiveHostOptionItem>? = null
) {
    /**
     * The string form comes from JsonUtil serialization rather than the data-class default.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
