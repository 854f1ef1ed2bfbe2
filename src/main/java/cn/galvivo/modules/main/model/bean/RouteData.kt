/*
 * Identifies a tab by numeric id, string tab_index and tab_name.
 */
package cn.galvivo.modules.main.model.bean

import json.JsonUtil

data class RouteData(
    val id: Int,
    val tab_index: String,
    val tab_name: String,
) {
    /**
     * Prints through JsonUtil.fromObjectToString instead of the generated form.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
