/*
 * One member list row: item and user ids, state and intimacy strings, plus nested user-info and
 * badge beans, each null by default.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveV650FansHostMemberListBean(
    var item_id: Int? = null,
    var user_id: Int? = null,
    var state: String? = null,
    var intimacy: String? = null,
    var user_info: LiveV650FansHostMemberListUserInfoBean? = null,
    var badge_info: LiveV650FansHostMemberListBadgeInfoBean? = null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
