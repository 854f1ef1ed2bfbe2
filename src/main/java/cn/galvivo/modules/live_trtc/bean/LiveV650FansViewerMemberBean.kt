/*
 * Holds one member entry with ids, two icon fields, a name, a company count and a nested badge
 * bean.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * Data-class equality compares all seven fields, including the nested badge_info.
 */
data class LiveV650FansViewerMemberBean(

        var item_id: Int? = null,

        var user_id: Int? = null,

        var icon: String? = null,

        var icon_url: String? = null,

        var name: String? = null,

        var company_count: Int? = null,

        var badge_info: LiveV650FansViewerMemberBadgeInfoBean? = null

) {
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
