/*
 * Red package message holding a redpack_id and a nullable list of LiveIMRedPackageMsgListBean
 * entries, printed through JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveIMRedPackageMsg(
    var redpack_id: String? = null,
    var list: List<LiveIMRedPackageMsgListBean>? = null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
