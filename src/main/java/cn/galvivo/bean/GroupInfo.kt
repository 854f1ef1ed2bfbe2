/*
 * Mutable group record with a default for every field, so it can be built without arguments.
 */
package cn.galvivo.bean

data class GroupInfo(
    var desc: String = "",
    var id: Int = 0,
    var name: String = "",
    var route: Map<*, *> = HashMap<Any?, Any?>()
)
