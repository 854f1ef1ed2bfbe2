/*
 * Holds one cooperation project's counts, text fields, route map and member list as mutable data
 * that can be built with no arguments.
 */
package cn.galvivo.modules.cooperate.bean

data class CooperateInfo(
    var is_joinded: Boolean = false,
    var id: Int = 0,
    var initiators_id: Int = 0,
    var material_count: Int = 0,
    var user_count: Int = 0,
    var video_count: Int = 0,
    var icon: String = "",
    var project_desc: String = "",
    var project_name: String = "",
    var project_goal: String = "",
    var region: String = "",
    var route: Map<*, *> = hashMapOf<Any, Any>(),
    var user_list: MutableList<CooperateMemberInfo> = mutableListOf()
)
