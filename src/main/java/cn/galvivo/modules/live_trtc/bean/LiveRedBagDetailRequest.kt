/*
 * Request body carrying one code string, which is null unless set.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveRedBagDetailRequest(
    var code: String? = null
){

    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
