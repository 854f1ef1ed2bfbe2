/*
 * Mutable data holder for a message payload; it nests LiveIM2077Hide as hide and
 * LiveIM2077SourceTag as source_tag, and every field defaults to null.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * 自定义消息
 */
data class LiveIM2077 (var tags: List<String>? = null, var tag: Int? = null, var text: String? = null, var user_name_color: String? = null, var hide: LiveIM2077Hide? = null, var source_tag: LiveIM2077SourceTag? = null) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
