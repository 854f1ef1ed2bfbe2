/*
 * Gathers audience data: a nested badge bean, two privilege lists, a task list and nullable
 * current and total counts, all defaulting to null.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveV650FansViewerAudienceInfoBean(
    var name: String? = null,
    var icon: String? = null,
    var badge_info: LiveV650FansViewerAudienceInfoBadgeInfoBean? = null,
    var has_privilege: List<LiveV650FansViewerPrivilegeBean>? = null,
    var need_unlock_privilege: List<LiveV650FansViewerPrivilegeBean>? = null,
    var task_list: List<LiveV650FansViewerAudienceInfoTaskInfoBean>? = null,
    var desc: String? = null,
    var current: Int? = null,
    var total: Int? = null
){
    /**
     * Replaces the generated toString, while equals, hashCode and copy remain the data-class
     * versions over all nine properties.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }

}
