/*
 * Activity tag with kind, name and text, all nullable; toString returns JsonUtil's JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * Every parameter defaults to null, so a no-argument constructor exists.
 */
data class LiveParamPublishTag(
    var activity_kind: String? = null, //活动类型
    var activity_name: String? = null, //活动名称
    var activity_text: String? = null //活动文案
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
