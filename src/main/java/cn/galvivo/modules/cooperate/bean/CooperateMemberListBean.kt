/*
 * Wraps a mutable member list that starts empty rather than null.
 */
package cn.galvivo.modules.cooperate.bean

data class CooperateMemberListBean(var user_list:MutableList<CooperateMemberInfo> = mutableListOf())
