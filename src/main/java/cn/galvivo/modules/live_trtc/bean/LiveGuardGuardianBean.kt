/*
 * One entry in the anchor-page guard ranking, used for both the current and out-of-date guardian
 * lists of LiveGuardAnchor.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/*
 *  主播页面守护排行bean
 */
data class LiveGuardGuardianBean(
    var icon : String? = null,//	守护头像url
    var icon_url : String? = null,//	守护头像url
    var name : String? = null,//守护名称
    var wealth_level : String? = null,//	守护贵族等级
    var guard_level : String? = null,//守护等级
    var guard_duration : Int? = null,//	剩余守护时间
    var online : Boolean? = null,//	是否在线
    var guard_weekly : Int? = null,//	周守护值
    var guard_monthly : Int? = null,//	月守护值
    var outOf_days : Int? = null,//  守护过期已经多少天
    var already_notify : Boolean? = null,// 是否已经提醒
    var user_id : Int? = null // userId
){
    /**
     * Returns JsonUtil's string for this bean instead of the generated data-class form, matching
     * the other guard beans.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
