/*
 * Nullable page name plus an optional PageRouteData payload, both defaulting to null and printed
 * through JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

// 用于直接跳转页面
data class PageRoute(
        var page: String? = null,
        var data: PageRouteData? = null,
)
{
        override fun toString(): String {
                return JsonUtil.fromObjectToString(this)
        }
}
