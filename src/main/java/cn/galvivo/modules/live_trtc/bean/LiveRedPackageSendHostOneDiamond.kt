/*
 * Data holder pairing a nullable msg string with an optional LiveDialogBean, and toString is
 * delegated to JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveRedPackageSendHostOneDiamond (
    var msg:String? = null,
    var dialog: LiveDialogBean? = null
){
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
