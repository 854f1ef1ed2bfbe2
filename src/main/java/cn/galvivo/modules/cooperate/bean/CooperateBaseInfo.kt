/*
 * Holds summary fields of one cooperation project as mutable properties; every one has a default,
 * so it can be built with no arguments.
 */
package cn.galvivo.modules.cooperate.bean

data class CooperateBaseInfo(
    var is_joinded: Boolean = false,//是否加入该项目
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
    var route: Map<*, *> = HashMap<Any, Any>(),
)
