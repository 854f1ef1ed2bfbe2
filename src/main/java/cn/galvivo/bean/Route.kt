/*
 * Pairs a Data value with page and type strings; all three are required and immutable.
 */
package cn.galvivo.bean

data class Route(
    val data: Data,
    val page: String,
    val type: String
)
