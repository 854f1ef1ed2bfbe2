/*
 * Groups counts, names, icons, photos and a route map, and every field has a default, so
 * MaterialUserPageInfoBean can build an empty instance.
 */
package cn.galvivo.modules.main.model.bean

import json.JsonUtil

data class MaterialUserInfo(
        var cert_icon_url: String = "",
        var citations_count: Int = 0,
        var collected_count: Int = 0,
        var follow_state: Int = 0,
        var icon: String = "",
        var icon_url: String = "",
        var id: Int = 0,
        var material_count: Int = 0,
        var name: String = "",
        var pendant_path: String = "",
        var photos: List<MaterialUserPhoto> = listOf(),
        var route: Map<*, *> = HashMap<Any?, Any?>(),
        var signature: String = "",
        var vip: Int = 0
) {
    /**
     * Swaps the generated data-class string for JsonUtil.fromObjectToString output.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
