/*
 * Carries one recommended topic: its id, name, description, logo path and URL, page and theme id.
 * Every field defaults to 0 or an empty string.
 */
package cn.galvivo.modules.main.model.bean

import json.JsonUtil
import java.io.Serializable

data class CreateRecommendTopic(
    var id: Int = 0,
    var logo_path: String = "",
    var logo_url: String = "",
    var name: String = "",
    var text_desc: String = "",
    var page: Int = 0,
    var theme_id: Int = 0
) : Serializable {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
