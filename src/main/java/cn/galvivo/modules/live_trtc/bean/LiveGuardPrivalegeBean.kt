/*
 * Holds one guard privilege entry's icon, title and page URL, and builds toString from
 * JsonUtil.fromObjectToString.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveGuardPrivalegeBean(
    var icon: String? = null,
    var title: String? = null,
    var h5_url: String? = null,
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
