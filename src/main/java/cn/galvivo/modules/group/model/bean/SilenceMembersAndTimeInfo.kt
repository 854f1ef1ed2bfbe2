/*
 * Pairs a mutable user_ids list, default empty, with shutup_min, default 0.
 */
package cn.galvivo.modules.group.model.bean

data class SilenceMembersAndTimeInfo(var user_ids:MutableList<Int> = arrayListOf(),
                                     var shutup_min:Int = 0) {
}
