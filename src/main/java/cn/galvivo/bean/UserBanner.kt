/*
 * Pairs a nullable logo URL with a nullable route map; toString uses JsonUtils.fromObjectToString.
 */
package cn.galvivo.bean

import app.util2.JsonUtils

data class UserBanner(var logo_url: String? = null, var route: Map<*, *>? = null) {

    override fun toString(): String = JsonUtils.fromObjectToString(this)
}
