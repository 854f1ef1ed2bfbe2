/*
 * Describes one entry of the audience bean's task_list, where finished is an Int rather than a
 * Boolean and every field defaults to null.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveV650FansViewerAudienceInfoTaskInfoBean(
    var task_id: Int? = null,
    var title: String? = null,
    var reward: String? = null,
    var icon: String? = null,
    var finished: Int? = null,
    var action_name: String? = null,
    var action_type: String? = null,
    var action_id: Int? = null
){
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }

}
