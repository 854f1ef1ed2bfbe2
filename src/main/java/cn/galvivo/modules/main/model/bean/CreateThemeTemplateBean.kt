/*
 * Pairs a template list with one theme's info, both defaulting to empty instances; toString
 * delegates to JsonUtil.
 */
package cn.galvivo.modules.main.model.bean

import json.JsonUtil

data class CreateThemeTemplateBean(
    var templates: MutableList<CreateVideoItem> = mutableListOf<CreateVideoItem>(),
    var theme_info: CreateRecommendTopic = CreateRecommendTopic()
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
