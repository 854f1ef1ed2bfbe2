/*
 * Pairs two required integer fields, share_forbidding and shutup_all, without defaults.
 */
package cn.galvivo.modules.group.model.bean

data class ManagerForbiddenBean(var share_forbidding: Int,var shutup_all:Int) {
}
