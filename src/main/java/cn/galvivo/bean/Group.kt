/*
 * Holds one group's display, membership and tag data, with nullable text fields.
 */
package cn.galvivo.bean

/**
 * Only visible is a var, so it alone can change after construction.
 */
data class Group(
    val desc: String?,
    val group_active: String?,
    val group_active_mark: String?,
    val group_id: Int,
    val group_pendant: String?,
    val icon_route: Map<*, *>,
    val kind: Int,
    val level: Int,
    val logo_path: String?,
    val logo_url: String?,
    val member_count: Int,
    val tags: List<TagsBean>,
    val title: String?,
    var visible:Int
)
