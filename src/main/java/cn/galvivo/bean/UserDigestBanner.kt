/*
 * Banner entry in which every field is nullable.
 */
package cn.galvivo.bean

import app.util2.JsonUtils

data class UserDigestBanner(
        var id: Int? = null,
        var logo_url: String? = null,
        var route_obj: String? = null,
        var route: String? = null
) {

    /**
     * Prints the banner as JSON through JsonUtils instead of the data-class default.
     */
    override fun toString(): String {
        return JsonUtils.fromObjectToString(this)
    }
}
