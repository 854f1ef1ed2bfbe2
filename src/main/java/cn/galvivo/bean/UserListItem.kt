/*
 * List entry like the grid item plus an info field, with need_login defaulting to true instead.
 */
package cn.galvivo.bean

import app.util2.JsonUtils

data class UserListItem(
    var icon_url: String? = null,
    var desc: String? = null,
    var info: String? = null,
    var new_count: String? = null,
    var route: Map<*, *>? = null,
    var need_login: Boolean = true
) {
    /**
     * The string form comes from JsonUtils.
     */
    override fun toString(): String {
        return JsonUtils.fromObjectToString(this)
    }
}
