/*
 * User id plus a video flag, defaulting to empty and false; prints as JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LinkStatusBodyLinkUser(
        var userId:String="",
        var isVideo:Boolean = false
){
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
