/*
 * Holds a badge's bg_icon, level and name, each defaulting to null.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveV650FansRankBadgeInfoBean(
    var bg_icon:String? = null,
    var level:Int? = null,
    var name:String? = null,
) {
    /**
     * Delegates to JsonUtil.fromObjectToString.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
