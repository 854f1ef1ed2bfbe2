/*
 * Parameter holder for the union options; its toString serializes the whole object to JSON through
 * JsonUtil.
 */
package cn.galvivo.modules.live_trtc.ui.activity

import json.JsonUtil

/**
 * 直播认证页面的联盟功能参数
 */
data class LiveCertificationAnchorUnionActivityParamModel(
    //终端
    var place: String? = null,

    //是否申请认证联盟主播
    var isUnionAnchor: Boolean = false,
    //征文打开地址
    var civilUrl:String? = null

) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
