/*
 * Combines tabs, a MaterialUserInfo and a share route map, each empty by default, and builds its
 * toString with JsonUtil.
 */
package cn.galvivo.modules.main.model.bean

import json.JsonUtil

data class MaterialUserPageInfoBean(
        var tabs: List<Tab> = listOf(),
        var user_info: MaterialUserInfo = MaterialUserInfo(),
        var share_route: Map<*, *> = HashMap<Any?, Any?>()
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
