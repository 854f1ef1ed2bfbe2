/*
 * One entry of a red package message, with nullable style, content, color and kind; toString
 * returns JsonUtil's string.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveIMRedPackageMsgListBean(
    var style: Int? = null,
    var content: String? = null,
    var color: String? = null,
    var kind: String? = null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
