/*
 * Used as source_tag inside LiveIM2077; anchor_only is a nullable Int that defaults to null.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveIM2077SourceTag(var bg_icon: String? = null, var text: String? = null, var anchor_only: Int? = null) {

    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
