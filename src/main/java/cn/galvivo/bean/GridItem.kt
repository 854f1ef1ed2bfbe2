/*
 * Immutable grid entry; only route may be null.
 */
package cn.galvivo.bean

data class GridItem(
    val icon_url: String,
    val id: String,
    val name: String,
    val route: Map<*, *>?
)
