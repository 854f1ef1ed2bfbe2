/*
 * Mine-page entry whose route is a plain string rather than a map, plus a local flag defaulting to
 * false.
 */
package cn.galvivo.bean

import app.util2.JsonUtils

data class UserMineItem(
    var local: Boolean = false,
    var icon_url: String? = null,
    var desc: String? = null,
    var info: String? = null,
    var route: String? = null,
    var new_count: String? = null
) {
    /**
     * Delegates to JsonUtils.
     */
    override fun toString(): String {
        return JsonUtils.fromObjectToString(this)
    }
}
