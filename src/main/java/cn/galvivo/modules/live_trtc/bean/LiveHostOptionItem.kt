/*
 * Mutable data holder for an option entry; every field is nullable and defaults to null.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveHostOptionItem(
    var logo_url: String? = null,
    var title: String? = null,
    var kind: String? = null,
    var closed_logo_url: String? = null,
    var route: Map<*, *>? = null
) {
    /**
     * Replaces the data-class default string with the result of JsonUtil.fromObjectToString.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
