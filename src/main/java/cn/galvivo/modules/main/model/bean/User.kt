/*
 * Immutable user record with icon, name, id, a Route and pendant fields. Equality and hashing are
 * written out over all six properties, and toString goes through JsonUtil.
 */
package cn.galvivo.modules.main.model.bean

import json.JsonUtil

data class User(
    val icon_url: String,
    val name: String,
    val id: Int,
    val route: Route,
    val pendant_path: String?,
    val pendant_url: String = ""
) {
    override fun equals(other: Any?): Boolean {
        return super.equals(other) || (other is User && other.icon_url == icon_url && other.name == name && other.id == id && other.route == route
                && other.pendant_path == pendant_path && other.pendant_url == pendant_url)
    }

    override fun hashCode(): Int {
        var result = icon_url.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + id
        result = 31 * result + route.hashCode()
        // pendant_path is the only nullable property, so null counts as 0 here; in equals, two
        // nulls compare equal.
        result = 31 * result + (pendant_path?.hashCode() ?: 0)
        result = 31 * result + pendant_url.hashCode()
        return result
    }

    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
