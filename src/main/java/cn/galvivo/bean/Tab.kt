/*
 * Describes one tab by name, type and a string parameter, all defaulting to empty.
 */
package cn.galvivo.bean

data class Tab(
        var name: String = "",
        var param: String = "",
        var type: String = ""
)
