/*
 * Anchor-page guard ranking: current and out-of-date guardian lists plus the anchor's info, each
 * defaulting to null.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/*
 *  主播页面守护排行bean
 */
data class LiveGuardAnchor(
    var guardian_list : List<LiveGuardGuardianBean>? = null,
    var guardian_outOfData_list : List<LiveGuardGuardianBean>? = null,
    var anchor_info : LiveGuardUserInfo? = null,
){
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
