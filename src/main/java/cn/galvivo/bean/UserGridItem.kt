/*
 * Mutable grid entry holding an icon, text, a count string, an untyped route map and a login flag.
 */
package cn.galvivo.bean

import app.util2.JsonUtils

data class UserGridItem(
    var icon_url: String? = null,
    var desc: String? = null,
    var new_count: String? = null,
    var route: Map<*, *>? = null,
    var need_login: Boolean = false
) {
    /**
     * Replaces the generated data-class string with the JsonUtils output.
     */
    override fun toString(): String {
        return JsonUtils.fromObjectToString(this)
    }
}
