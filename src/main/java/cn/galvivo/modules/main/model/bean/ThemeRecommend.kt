/*
 * Serializable recommendation block of two titles, an untyped route map and a mutable topic list,
 * printed as JSON.
 */
package cn.galvivo.modules.main.model.bean

import json.JsonUtil
import java.io.Serializable

/**
 * Java serialization also needs the map contents and each CreateRecommendTopic to be serializable.
 */
data class ThemeRecommend(
    var more_title: String = "",
    var title: String = "",
    var theme_route: Map<*,*> = hashMapOf<Any,Any>(),
    var themes: MutableList<CreateRecommendTopic> = mutableListOf()
): Serializable{
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
   }
}
