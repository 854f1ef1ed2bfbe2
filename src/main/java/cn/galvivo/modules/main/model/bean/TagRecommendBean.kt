/*
 * Holds a nullable list of text strings; it has no default, so every constructor call must pass
 * it.
 */
package cn.galvivo.modules.main.model.bean

data class TagRecommendBean(
    var text_list: List<String>?
)
