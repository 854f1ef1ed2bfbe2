/*
 * Ranking user's id, icon and name, held by LiveV650FansRankDataBean.user_info.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveV650FansRankUserInfoBean(
    var id:Int? = null,
    var icon:String? = null,
    var name:String? = null,
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
