/*
 * The viewer's own guard status on the audience page; every field is nullable, so an absent value
 * stays null.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/*
 * 观众页面自己守护status bean
 */
data class LiveGuardCurrentAudienceStatus(
    var status : Int?= null,//status 0观众未成为守护，1我的守护列表，2观众是守护未过期，3观众是守护已过期
    var level : String? = null,//level守护等级
    var rest_duration : Int? = null,//rest_duration剩余时间
    var over_date_duration : Int? = null,//已过期时间
    var guard_monthly : Int? = null,//离他下次上升 还需要花多少钱.
    var renew_desc : String? = null,//	续费文案
    var my_info : LiveGuardUserInfo? = null
){
    /**
     * Overrides the generated data-class toString to return JsonUtil.fromObjectToString of this
     * object.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
