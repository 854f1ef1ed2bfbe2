/*
 * Holds nullable option items; toString uses JsonUtil.fromObjectToString instead of the generated
 * one.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * 电子卷方案选择
 */
data class LiveHostOption(var options: List<LiveHostOptionItem>? = null) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
