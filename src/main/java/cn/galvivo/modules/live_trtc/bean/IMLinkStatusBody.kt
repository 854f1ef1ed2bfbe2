/*
 * Wraps an optional list of link-state items; toString returns JsonUtil's JSON text.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class IMLinkStatusBody(
        var link_userstate:List<LiveParamLinkStatusItem>?=null
){
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
