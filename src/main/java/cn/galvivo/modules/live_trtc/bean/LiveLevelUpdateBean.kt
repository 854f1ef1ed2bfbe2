/*
 * Carries a level-up notice whose nullable text fields default to empty strings; toString renders
 * it as JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveLevelUpdateBean(
    var cur_level: String? = "", // cur_level 当前等级
    var update_title: String? = "", // update_title 说明标题
    var update_desc: String? = "", // update_desc 备注
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
