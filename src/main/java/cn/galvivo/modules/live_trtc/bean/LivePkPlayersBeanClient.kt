/*
 * Wraps one player entry with a tip flag and user type code, all nullable, and toString renders
 * JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * 返回主播列表数据
 */
data class LivePkPlayersBeanClient(
    var showTip: Int? = null,
    var userType: Int? = null, //1:普通主播；2:今日排班；3:推荐主播
    var player: LivePkPlayersBean? = null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
