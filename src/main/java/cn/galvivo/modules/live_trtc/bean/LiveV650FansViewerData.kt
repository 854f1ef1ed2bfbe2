/*
 * Groups one viewer's fan-membership data with nested anchor, privilege-list and audience beans.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * Built without arguments, silent reads false while joined and every other field reads null.
 */
data class LiveV650FansViewerData(

        var joined: Boolean? = null,

        var silent: Boolean? = false,

        var introduce: Map<*, *>? = null,

        var anchor_info: LiveV650FansViewerAnchorInfoBean? = null,

        var privilege_list: LiveV650FansViewerPrivilegeListBean? = null,

        var audience_info: LiveV650FansViewerAudienceInfoBean? = null

) {
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
