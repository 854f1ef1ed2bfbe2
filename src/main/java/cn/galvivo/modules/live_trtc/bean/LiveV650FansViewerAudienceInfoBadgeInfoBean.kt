/*
 * Holds three nullable badge fields defaulting to null, so an empty instance can be built;
 * toString delegates to JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * 观众徽章信息
 */
data class LiveV650FansViewerAudienceInfoBadgeInfoBean(
    var name: String? = null,
    var bg_icon: String? = null,
    var level: Int? = null
){
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }

}
