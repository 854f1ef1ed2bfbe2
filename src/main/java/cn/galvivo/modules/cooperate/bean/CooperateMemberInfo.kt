/*
 * Holds one member's flags, counts, two icon strings, name and untyped route map, each with a
 * default value.
 */
package cn.galvivo.modules.cooperate.bean

data class CooperateMemberInfo(
    var is_talent:Boolean = false,
    var id: Int = 0,
    var follow_state: Int = 0,
    var followers: Int = 0,
    var videos_publish: Int = 0,
    var join_project_num: Int = 0,
    var user_type: Int = 0,
    var icon: String = "",
    var icon_url: String = "",
    var name: String = "",
    var route: Map<*, *> = hashMapOf<Any, Any>()
)
