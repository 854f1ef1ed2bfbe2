/*
 * Holds a recommendation's kind, button text and color, all nullable and null by default.
 */
package cn.galvivo.modules.group.model.bean

data class VideoRecommendBean(
    var kind: String? = null,
    var btn_text: String? = null,
    var color: String? = null
)
