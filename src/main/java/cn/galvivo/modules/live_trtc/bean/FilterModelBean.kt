/*
 * Describes one filter entry. Its strings default to null, ivDrawable to 0 and selected to false.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class FilterModelBean(
    var filterName: String? = null,
    var filterPath: String? = null,
    var filterPng: String? = null,
    var imageName: String? = null,
    var ivDrawable: Int = 0,
    var selected: Boolean = false
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
