package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * All strengths default to 0, and level stays null until set; editable marks that the selected
 * preset's filter values were changed.
 */
data class LiveBeautyConfigBean(
    var level: String? = null,      //美颜等级 mild清新 high气质
    var white: Float = 0f,        //美白
    var blur: Float = 0f,        //磨皮
    var eye: Float = 0f,          //大眼
    var face: Float = 0f,          //瘦脸
    var editable: Boolean = false,        //是否改变过选中指标的滤镜值 即true->加，-、+
    var selected: Boolean = false,        //是否选中标签值
    var filterModel: FilterModelBean? = null,      //滤镜模型
) {
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
