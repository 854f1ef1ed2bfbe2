/*
 * Describes one icon entry; only route may be null, and every other field is required.
 */
package cn.galvivo.bean

data class IconItem(
    val id: String,
    val enabled: Int,
    val icon_url: String,
    val name: String,
    val properties: Properties,
    val route: Map<*, *>?,
    val tag_url: String
)
