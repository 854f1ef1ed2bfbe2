/*
 * Holds four beauty strengths, each defaulting to 0.5f, and prints itself as JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveBeautyBeautyLevelModel(
    var white: Float = 0.5f,
    var blur: Float = 0.5f,
    var face: Float = 0.5f,
    var eye: Float = 0.5f,
) {
    override fun toString(): String = JsonUtil.toJson(this)
}
