/*
 * Level, colour and score holder, and implementing Serializable lets Java serialization write it.
 */
package cn.galvivo.bean

import app.util2.JsonUtils
import java.io.Serializable

data class UserLevel(
    var level: Int? = null,
    var color: String? = null,
    var score: Int? = null
) : Serializable {
    /**
     * Renders through JsonUtils rather than the generated format.
     */
    override fun toString(): String {
        return JsonUtils.fromObjectToString(this)
    }
}
