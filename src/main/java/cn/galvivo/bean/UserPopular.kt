/*
 * Holds a count, a description and a show flag that defaults to false, and can be serialized.
 */
package cn.galvivo.bean

import app.util2.JsonUtils.fromObjectToString
import java.io.Serializable

data class UserPopular(
        var count: String? = null,
        var desc: String? = null,
        var show: Boolean = false
):Serializable{
    /**
     * Replaces the default data-class text with whatever fromObjectToString produces for this
     * object.
     */
    override fun toString(): String {
        return fromObjectToString(this)
    }
}
