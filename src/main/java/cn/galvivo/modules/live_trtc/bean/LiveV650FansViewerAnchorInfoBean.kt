/*
 * Anchor data whose fields are all nullable and default to null; toString returns
 * JsonUtil.fromObjectToString applied to this object.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveV650FansViewerAnchorInfoBean(
    var icon: String? = null,
    var icon_url: String? = null,
    var id: Int? = null,
    var name: String? = null,
    var desc: String? = null,
    var count: Int? = null
){
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }

}
