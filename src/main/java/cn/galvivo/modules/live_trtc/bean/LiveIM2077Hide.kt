/*
 * Holds nullable name, icon and location strings, used as the hide part of LiveIM2077.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * 自定义消息
 */
data class LiveIM2077Hide(var hide_name: String? = null, var hide_icon: String? = null, var hide_location: String? = null) {

    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
