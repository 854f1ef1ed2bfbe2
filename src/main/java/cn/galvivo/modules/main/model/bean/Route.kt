/*
 * Pairs a page string with its RouteData payload.
 */
package cn.galvivo.modules.main.model.bean

import json.JsonUtil

/**
 * desc   : 首页路由
 */
data class Route(
    val data: RouteData,
    val page: String,
) {
    /**
     * Replaces the data-class default string with JsonUtil.fromObjectToString output.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
