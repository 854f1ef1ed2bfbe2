/*
 * Audience-page guard data: the viewer's own guard status and the guard level list, both nullable.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/*
 * 观众页面守护status bean
 */
data class LiveGuardAudience(
    var current_audience_status : LiveGuardCurrentAudienceStatus? = null,//自己的守护状态
    var guard_level_list :  List<LiveGuardLevel> ? = null
){
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
