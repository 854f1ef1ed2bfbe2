package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * Every field has a default, so missing keys in the payload leave empty strings, zero or false
 * rather than null.
 */
data class LiveLevelBean(
    var desc: String = "", // 描述
    var desc_icon: String = "", // 描述 icon
    var id: Int = 0, // 级别序号
    var limit_lnum: String = "", // 该等级下限值
    var locked_text: String = "", // 备注 locked_text
    var name: String = "", // 等级 icon name
    var status: Boolean = false, // 是否点亮 true:点亮, false未点亮
) {
    /**
     * Returns the JSON form instead of the generated data class text.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
