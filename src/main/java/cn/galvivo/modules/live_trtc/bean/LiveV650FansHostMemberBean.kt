/*
 * One member entry with icon, title, description, type and a count defaulting to zero; toString
 * delegates to JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveV650FansHostMemberBean(
        var icon:String?= null,
        var title:String?= null,
        var desc:String?= null,
        var count:Int = 0,
        var type:String?= null

) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
