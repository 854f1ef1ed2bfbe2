/*
 * Wraps a list of themes that callers must always supply; toString delegates to JsonUtil.
 */
package cn.galvivo.modules.main.model.bean

import json.JsonUtil

data class CreateThemesBean(
    var themes:MutableList<CreateRecommendTopic>
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
