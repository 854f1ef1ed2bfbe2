/*
 * Pairs a member list with a separate count that nothing here ties to the list's size.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveV650FansViewerMemberListBean(

        var count: Int? = null,

        var member_list: List<LiveV650FansViewerMemberBean>? = null

) {
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
