/*
 * Pairs a list of Group entries with an own_page flag.
 */
package cn.galvivo.bean

data class GroupsBean(
    val groups: List<Group>,
    val own_page: Boolean
)
