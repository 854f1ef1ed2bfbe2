/*
 * Describes a tag's look: its colours, description and left icon URL, each nullable and null by
 * default.
 */
package cn.galvivo.bean

data class TagsBean(var background_color: String? = null,
                    var desc: String? = null,
                    var foreground_color: String? = null,
                    var left_icon_url: String? = null
)
