/*
 * Holds one live-room game's button look, status, rule pages and its list of LiveGameOption
 * entries; every field except op_list defaults to null, so op_list must always be passed when
 * constructing it.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * 游戏信息
 */
data class LiveGameItemInfo(
    var name: String? = null, // 游戏名
    var icon_url: String? = null, // 按钮图标
    var button_text: String? = null, // 按钮文字
    var button_text_color: String? = null, // 按钮文字颜色，带透明度的十六进制
    var button_bg_color_1: String? = null, // 按钮背景色1，带透明度的十六进制
    var button_bg_color_2: String? = null, // 按钮背景色2，带透明度的十六进制
    var cloud_game_code: String? = null, // 游戏的code
    var cloud_game_type: String? = null, // 游戏交互样式
    var cloud_game_status: Int? = null, // 游戏状态
    var start_game_desc_h5_url: String? = null, // 游戏开始前h5
    var game_desc_h5_url: String? = null, // 游戏规则h5
    var game_end_desc: String? = null, // 游戏结束后提示语
    var op_list: MutableList<LiveGameOption>? // 游戏操作选项列表
) {
    /**
     * Replaces the default data-class text with the JSON string that JsonUtil produces from this
     * object.
     */
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
