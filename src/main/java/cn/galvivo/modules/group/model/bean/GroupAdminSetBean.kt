/*
 * Carries a read-only list of Int user_ids, set at construction.
 */
package cn.galvivo.modules.group.model.bean

class GroupAdminSetBean(val user_ids : List<Int>)
