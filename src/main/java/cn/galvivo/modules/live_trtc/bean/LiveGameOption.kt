package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * 游戏操作信息
 */
data class LiveGameOption(
    var text: String? = null, // 游戏选项文案
    var op_type: String? = null, // 游戏选项操作类型
    var op_value: String? = null, // 游戏选项操作值
    var bg_color1: String? = "#FFC2B2A9", // 可点击时按钮背景渐变色1
    var bg_color2: String? = "#FF756767", // 可点击时按钮背景渐变色2
    var bg_grey_color1: String? = "#FFC2B2A9", // 按钮背景置灰时渐变色1
    var bg_grey_color2: String? = "#FF756767", // 按钮背景置灰时渐变色2
    var border_color: String? = "#FFFFFFFF", // 边框颜色
    var text_color: String? = "#FFFFFFFF", // 文字颜色
    var disable: Boolean? = false, // true：不可点，  false：可点
    var info: String? = null, // disable 为 true 的情况下显示，表示不可使用原因
    var success_msg: String? = null, // 成功时的弹层文案
    var tip_msg: String? = null, // 显示提示语
) {
    /**
     * Renders every field as JSON, so unset defaults such as the color strings and disable=false
     * appear too. Nullable fields may still hold null when a parser bypasses these defaults.
     */
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
