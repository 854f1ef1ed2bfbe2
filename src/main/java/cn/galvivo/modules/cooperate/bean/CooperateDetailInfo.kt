/*
 * Holds one cooperation project's details and its material list as mutable data-class properties.
 */
package cn.galvivo.modules.cooperate.bean

/**
 * Only material_list has no default, so every construction must pass it.
 */
data class CooperateDetailInfo(
    var is_joined: Boolean = false,//用户是否加入该项目
    var have_good: Boolean = false,//用户是否给作品点赞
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
    var material_list: List<MaterialInfo.MaterialItem>,
)
