/*
 * Holds one task's id, title, reward, icon and count, and any field may stay null.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveV650FansHostTaskBean(
    var task_id:Int? = null,
    var title:String? = null,
    var reward:String? = null,
    var icon:String? = null,
    var count:Int? = null,
) {
    /**
     * Returns JsonUtil.fromObjectToString of this object instead of the generated data-class text.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
