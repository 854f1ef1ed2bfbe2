package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * bg_color1 背景渐变起点颜色
 * bg_color2 背景渐变终点颜色
 * border_color 边框渐变颜色
 */

data class LiveGameOptionItemBean(
    var text: String? = "",          //展示出来的文字
    var op_type: String? = "",       //操作类型
    var op_value: String? = "",      //操作值（对应赠送的礼物，对应开启的红包类型）
    var bg_color1:String? ="",       //背景渐变起始颜色
    var bg_color2:String ?="",
    var border_color:String? ="",    //边框渐变颜色
    var text_color:String?=""        //文字的颜色
    ) {
    /**
     * toString serializes the whole bean to JSON through JsonUtil, so logs show every field; text
     * and colors default to empty strings, not null.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
