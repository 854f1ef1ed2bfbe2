/*
 * Request body with a single nullable code string, and toString is delegated to JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveRedPackageMoreDetailRequest(
    var code: String? = null
){
    override fun toString(): String  = JsonUtil.fromObjectToString(this)
}
