/*
 * Serializable data class for a banner record: begin and end time strings, an id, two logo URLs,
 * an untyped route map and an Int visible_status. equals and hashCode are written out by hand over
 * all seven fields, and toString delegates to JsonUtil.fromObjectToString.
 */
package cn.galvivo.modules.main.model.bean

import json.JsonUtil
import java.io.Serializable

data class Banner(
    var begin_time: kotlin.String = "",
    var end_time: kotlin.String = "",
    var id: Int = 0,
    var logo_url: kotlin.String = "",
    var logo_url_v2: kotlin.String = "",
    var route: kotlin.collections.Map<*, *> = kotlin.collections.HashMap<kotlin.Any, kotlin.Any>(),
    var visible_status: Int = 0
) : Serializable {

    /**
     * Any single field mismatch returns false; identity short-circuits to true.
     */
    override fun equals(other: kotlin.Any?): Boolean {
        if (this === other)
            return true
        if (other !is Banner)
            return false
        val Banner = other
        if (begin_time != Banner.begin_time)
            return false
        if (end_time != Banner.end_time)
            return false
        if (id != Banner.id)
            return false
        if (logo_url != Banner.logo_url)
            return false
        if (logo_url_v2 != Banner.logo_url_v2)
            return false
        // Map equality compares entries, so distinct map instances holding the same keys and
        // values count as equal.
        if (route != Banner.route)
            return false
        if (visible_status != Banner.visible_status)
            return false
        return true
    }

    /**
     * Hashes the same seven fields equals checks, so equal banners share a hash; Int fields are
     * added directly after each multiply by 31.
     */
    override fun hashCode(): kotlin.Int {
        var result = begin_time.hashCode()
        result = 31 * result + end_time.hashCode()
        result = 31 * result + id
        result = 31 * result + logo_url.hashCode()
        result = 31 * result + logo_url_v2.hashCode()
        result = 31 * result + route.hashCode()
        result = 31 * result + visible_status
        return result
    }

    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }

}
