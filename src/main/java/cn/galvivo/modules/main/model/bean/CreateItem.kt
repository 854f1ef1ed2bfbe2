/*
 * Describes one named group of video templates tied to a theme id and a class id. Place defaults
 * to "create_tab", and both ids default to 0.
 */
package cn.galvivo.modules.main.model.bean

import json.JsonUtil
import java.io.Serializable

data class CreateItem(
    var name: String = "",
    var place: String = "create_tab",
    var templates: MutableList<CreateVideoItem> = ArrayList(),
    var theme_id: Int = 0,
    var class_id: Int = 0
) : Serializable {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
