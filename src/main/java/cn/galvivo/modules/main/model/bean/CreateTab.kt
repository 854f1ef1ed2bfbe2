/*
 * Describes one tab with a name, type, place (default "create_tab") and class id. Its mutable
 * isSelected flag starts false.
 */
package cn.galvivo.modules.main.model.bean

import json.JsonUtil
import java.io.Serializable

data class CreateTab(
    var name: String = "",
    var type: String = "",
    var place: String = "create_tab",
    var isSelected: Boolean = false,
    var class_id: Int = 0
) : Serializable {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
