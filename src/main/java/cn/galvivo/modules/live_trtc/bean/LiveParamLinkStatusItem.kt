/*
 * Pairs a nullable user id with a video flag defaulting to false; toString gives JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveParamLinkStatusItem(
    var userId:String? = null,  //用户id
    var isVideo: Boolean = false,  //是否视频状态
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
