/*
 * Serializable data class holding icon, title and type strings, an untyped route map and a
 * login_required flag. equals and hashCode are written by hand over all five fields, and toString
 * delegates to JsonUtil.fromObjectToString.
 */
package cn.galvivo.modules.main.model.bean

import json.JsonUtil
import java.io.Serializable

data class Blockage(
    var icon: kotlin.String = "",
    var route: kotlin.collections.Map<*, *> = kotlin.collections.HashMap<kotlin.Any, kotlin.Any>(),
    var title: kotlin.String = "",
    var type: kotlin.String = "",
    var login_required: Boolean = false
) : Serializable {

    override fun equals(other: kotlin.Any?): Boolean {
        if (this === other)
            return true
        if (other !is Blockage)
            return false
        val Blockage = other
        if (icon != Blockage.icon)
            return false
        // Compared by map entries, not by instance.
        if (route != Blockage.route)
            return false
        if (title != Blockage.title)
            return false
        if (type != Blockage.type)
            return false
        if (login_required != Blockage.login_required)
            return false
        return true
    }

    /**
     * Covers the same five fields as equals, keeping equal objects on equal hashes.
     */
    override fun hashCode(): kotlin.Int {
        var result = icon.hashCode()
        result = 31 * result + route.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + type.hashCode()
        // The Boolean adds 1 when true and 0 when false after the final multiply by 31.
        result = 31 * result + if (login_required) 1 else 0
        return result
    }

    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }

}
