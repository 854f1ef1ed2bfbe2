/*
 * Holds a nullable, mutable list of linked users; toString emits JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LinkStatusBody(
        var linkUser:MutableList<LinkStatusBodyLinkUser>?=null
){
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
