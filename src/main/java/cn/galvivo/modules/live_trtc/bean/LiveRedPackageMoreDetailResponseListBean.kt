/*
 * List entry whose fields are never null: kind defaults to 1 and both strings default to empty.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveRedPackageMoreDetailResponseListBean(
    var kind: Int = 1,
    var open_time: String = "",//打开时间
    var sender_name: String = "" //发送者的昵称

){
    override fun toString(): String  = JsonUtil.fromObjectToString(this)
}
