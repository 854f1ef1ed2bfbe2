/*
 * Holds one nullable code for a request; toString serializes it to JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveOpenRedBagRequest(
    var code: String? = null, //口令code
){
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
