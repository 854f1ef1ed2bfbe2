/*
 * Holds a nullable route name and parameter map, with toString delegating to
 * JsonUtil.fromObjectToString.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class PageRouteData(
var name: String? = null,
var param: Map<*, *>? = null,
)
{
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
