/*
 * Carries a tag's id, text and two color strings; toString renders the tag as JSON.
 */
package cn.galvivo.modules.group.model.bean

import json.JsonUtil

data class TagBean(
    var background_color: String = "",
    var id: Int = 0,
    var text: String = "",
    var text_color: String = ""
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
