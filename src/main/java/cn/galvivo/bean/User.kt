/*
 * Holds a user's name, icons, id, vip level and route map; every field has a default.
 */
package cn.galvivo.bean

data class User(
    var icon: String = "",
    var icon_url: String = "",
    var id: Int = 0,
    var name: String = "",
    var route: Map<*, *> = HashMap<Any, Any>(),
    var vip: Int = 0,
)
